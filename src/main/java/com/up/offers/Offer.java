package com.up.offers;

/**
 * An offer of the wall: one field per value, with one getter and one setter each.
 */
class Offer {
	// the server's key of the ad (list key "a"); the store keeps it as randomCode
	private String randomCode = null;
	// the offer's id, which is its package name ("n"); the store keeps it as id and remarks
	private String id = null;
	// application name ("j")
	private String name = null;
	// one-line summary ("c")
	private String summary = null;
	// description ("d")
	private String description = null;
	// icon address ("e")
	private String iconUrl = null;
	// version ("h")
	private String version = null;
	// points awarded for the install ("i")
	private String score = "0";
	// address of the file ("l")
	private String downloadUrl = null;
	// file size ("m")
	private String size = null;
	// sign-in flag ("o")
	private String signInFlag = null;
	// points for one sign-in ("p")
	private String signInPoints = "0";
	// sign-in date ("r")
	private String signInDate = null;
	// position ("s")
	private int sortOrder = 0;
	// install steps shown to the user ("t")
	private String tip = null;
	// the server's award text, "before#after"
	private String message = null;
	// seconds the app must be used for the award
	private String useSeconds = "30";
	// reminder: times to show
	private String showNum = "5";
	// reminder: time to show
	private String showTime = "0";
	// reminder: wait
	private String waitTime = "2";
	// NOT_INSTALLED, DOWNLOADED or INSTALLED
	private String status = "NOT_INSTALLED";
	// days of sign-in the offer asks for ("q")
	private int signInNum = 0;
	// sign-ins done
	private int signInCount = 0;
	// time of the last sign-in (ms)
	private long lastSignInTime = 0;

	/**
	 * This is the server's ad key, which is separate from the package name kept in id.
	 */
	String getRandomCode() {
		return randomCode;
	}

	void setRandomCode(String value) {
		randomCode = value;
	}

	/**
	 * This is the package name, so it also names the installed app.
	 */
	String getId() {
		return id;
	}

	void setId(String value) {
		id = value;
	}

	String getName() {
		return name;
	}

	void setName(String value) {
		name = value;
	}

	String getSummary() {
		return summary;
	}

	void setSummary(String value) {
		summary = value;
	}

	String getDescription() {
		return description;
	}

	void setDescription(String value) {
		description = value;
	}

	String getIconUrl() {
		return iconUrl;
	}

	void setIconUrl(String value) {
		iconUrl = value;
	}

	void setVersion(String value) {
		version = value;
	}

	/**
	 * Points are kept as the server's text, "0" until set.
	 */
	String getScore() {
		return score;
	}

	void setScore(String value) {
		score = value;
	}

	String getDownloadUrl() {
		return downloadUrl;
	}

	void setDownloadUrl(String value) {
		downloadUrl = value;
	}

	void setSize(String value) {
		size = value;
	}

	void setSignInFlag(String value) {
		signInFlag = value;
	}

	/**
	 * This is text, "0" until set.
	 */
	String getSignInPoints() {
		return signInPoints;
	}

	void setSignInPoints(String value) {
		signInPoints = value;
	}

	void setSignInDate(String value) {
		signInDate = value;
	}

	void setSortOrder(int value) {
		sortOrder = value;
	}

	String getTip() {
		return tip;
	}

	void setTip(String value) {
		tip = value;
	}

	String getMessage() {
		return message;
	}

	void setMessage(String value) {
		message = value;
	}

	/**
	 * Seconds as text, "30" by default.
	 */
	String getUseSeconds() {
		return useSeconds;
	}

	void setUseSeconds(String value) {
		useSeconds = value;
	}

	/**
	 * Reminder settings are held as text, with defaults "5", "0" and "2" for showNum, showTime and
	 * waitTime.
	 */
	String getShowNum() {
		return showNum;
	}

	void setShowNum(String value) {
		showNum = value;
	}

	String getShowTime() {
		return showTime;
	}

	void setShowTime(String value) {
		showTime = value;
	}

	String getWaitTime() {
		return waitTime;
	}

	void setWaitTime(String value) {
		waitTime = value;
	}

	/**
	 * The value is one of NOT_INSTALLED, DOWNLOADED or INSTALLED, starting at NOT_INSTALLED.
	 */
	String getStatus() {
		return status;
	}

	void setStatus(String value) {
		status = value;
	}

	int getSignInNum() {
		return signInNum;
	}

	void setSignInNum(int value) {
		signInNum = value;
	}

	/**
	 * Starts at 0; compare it with getSignInNum for the days the offer asks for.
	 */
	int getSignInCount() {
		return signInCount;
	}

	void setSignInCount(int value) {
		signInCount = value;
	}

	/**
	 * This is 0 until the first sign-in.
	 */
	long getLastSignInTime() {
		return lastSignInTime;
	}

	void setLastSignInTime(long value) {
		lastSignInTime = value;
	}
}

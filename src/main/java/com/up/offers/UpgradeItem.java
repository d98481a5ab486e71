/*
 * Holds the id, name and version of one package, which UploadThread joins for upload and passes to
 * OffersDatabase.insertPackage.
 */
package com.up.offers;

class UpgradeItem {
	public String id;
	public String name;
	public String version;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}

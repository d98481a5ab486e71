/*
 * Offer wall screen. It fetches pages of offers from the server, lists the ones not yet loaded or
 * installed, and lets the user download, install or open them through one dialog, or switch to a
 * tab of stored sign-in offers. onCreate builds the dialog, views and package receiver, prunes the
 * database and starts the first load. ConfigTask answers through onLoadResult, and scrolling to
 * the footer asks for the next page while no task is running. The offer list, adapters and several
 * views are static so that static helpers can update the score and lists from outside; onDestroy
 * resets them.
 */
package com.up.offers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.up.offers.parameter.OfferKind;
import com.up.offers.util.DrawableUtil;
import com.up.offers.util.ResourceLoader;
import com.up.offers.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click, scroll, item-click, download and list-load listener, so each callback
 * below runs on this instance.
 */
public class OffersActivity extends Activity implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, DownloadListener,  OfferListCallback {
	
	private Button offerBackButton = null;
	private Button feedbackButton = null;
	private TextView titleView = null;
	private TextView webLinkView=null;
	/**
	 * Static so onClick and the static helpers below share these views; all are set in initViews.
	 */
	static Button offerDownloadButton = null;
	static Button offerSignInButton = null;
	/**
	 * Read by updateScoreAfterInstall and refreshPoints, which throw NullPointerException if
	 * called before initViews has run.
	 */
	private static TextView scoreView = null;
	static LinearLayout errorNoticeLayout = null;
	static TextView errorNoticeView = null;
	private static ListView signListView = null;
	LinearLayout progressLayout = null;
	private ListView offerListView = null;
	private TextView footerTextView = null;
	private ProgressBar footerProgressBar = null;
	private Button introduceButton = null;
	private LinearLayout footerLoadingLayout = null;
	private View rootView;
	private ImageView loadingImage;
	private RotateAnimation loadingAnimation;
	/**
	 * Page sent with the next request; onLoadResult copies the index it receives unless that index
	 * is -2.
	 */
	int pageIndex = 0;
	/**
	 * Non-null while a fetch runs; onScroll starts no new fetch until onLoadResult clears it.
	 */
	private ConfigTask loadingTask = null;
	private String currencyName = null;
	private LinearLayout headView = null;
	/**
	 * Null until the first list result arrives; onLoadResult uses that to switch from the spinner
	 * to the list, and onDestroy resets it.
	 */
	public static OfferListAdapter offerAdapter = null;
	static SignInListAdapter signAdapter = null;
	/**
	 * Offers shown in the list, shared with offerAdapter and grown page by page; being static it
	 * outlives one activity instance until onDestroy clears it.
	 */
	public static ArrayList offers = new ArrayList();
	private static ArrayList signOffers = new ArrayList();
	protected static String suggestUrl = "a/u/sug.action";
	protected static String funcInfoUrl = "a/r/funcInfo.action";
	protected static ArrayList installedOffers = new ArrayList();
	Dialog offerDialog;
	PackageReceiver packageReceiver;

	/**
	 * Scales by screen density and truncates: 30 dp at density 1.5 gives 45 px, at 1.33 gives
	 * 39.9, cut to 39.
	 */
	public static int dpToPx(Context ctx,int dp) {
	    float density = ctx.getResources().getDisplayMetrics().density;
	    return (int)(dp * density);
	}

	/**
	 * Assets are read from the winads/offers folder; the stream is closed once decoded.
	 */
	private BitmapDrawable loadAsset(String fileName) throws IOException {
		String filePath = "winads/offers/" + fileName;
		InputStream is = getApplicationContext().getAssets().open(filePath);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		is.close();
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Marks the first offer whose id equals packageName as INSTALLED and refreshes the score text;
	 * the adapter is notified even when no offer matched, and appKey is not read.
	 */
	static void updateScoreAfterInstall(Context context, String packageName, String appKey) {
		int offersCount = offers.size();
		for (int k = 0; k < offersCount; k++) {
			Offer offer = (Offer) offers.get(k);
			if (packageName.equals(offer.getId())) {
				scoreView.setText(AdManager.getPoints(context) + "");
				offer.setStatus("INSTALLED");
				break;
			}
		}
		if (offerAdapter != null)
			offerAdapter.notifyDataSetChanged();
	}
	

	
	/**
	 * Fills offerDialog, built in initDialog, with the offer's details. The action depends on
	 * status: DOWNLOADED installs through InstallClickListener; any other status goes to
	 * OpenClickListener, labelled open for INSTALLED and free install otherwise.
	 */
	private void showDownloadDialog(ItemHolder holder, Offer offer) {
		LayoutInflater inflater = LayoutInflater.from(this);
		XmlResourceParser layoutParser = ResourceLoader.loadLayout(this, "winad_offers_dialog_download.xml");
		View dialogView = inflater.inflate(layoutParser, null);
		ImageView appIcon = (ImageView)dialogView.findViewWithTag("dialog_image");
		TextView appName = (TextView)dialogView.findViewWithTag("dialog_appname");
		TextView summaryView = (TextView)dialogView.findViewWithTag("dialog_abstruct");
		summaryView.setFocusableInTouchMode(true);
		TextView appDescript = (TextView)dialogView.findViewWithTag("dialog_detail");
		Button downLoadButton = (Button)dialogView.findViewWithTag("dialog_downLoad");
		Button cancelButton = (Button)dialogView.findViewWithTag("dialog_cancel");
		TextView explain = (TextView)dialogView.findViewWithTag("addoffers_explain");
		String tip = offer.getTip();
		// A tip that StringUtil.isEmpty rejects is replaced by the default install, open, earn
		// hint.
		if (StringUtil.isEmpty(tip)) {
			tip = "安装成功—>应用自动打开—>获取积分";
		}
		explain.setText(tip);
		explain.setTextColor(Color.RED);
		View driver = dialogView.findViewWithTag("exchange_driver");
		Drawable driverBitmap=ResourceLoader.loadDrawable(this,"winad_offer_dialog_head_line.png");
		driver.setBackgroundDrawable(driverBitmap);
		
		appName.setText(offer.getName());
		summaryView.setText(offer.getSummary());
		appDescript.setText(offer.getDescription());
		
		///设置弹出框消息栏按钮
		Drawable myImg_n =  ResourceLoader.loadDrawable(this, "winad_offer_main_btn_normal.9.png");
		Drawable myImg_c =  ResourceLoader.loadDrawable(this, "winad_offer_main_btn_enable.9.png");
		Drawable myImg_p =  ResourceLoader.loadDrawable(this, "winad_offer_main_btn_pressed.9.png");
		Drawable[] myImg=new Drawable[]{myImg_n, myImg_c, myImg_p};
		Drawable myImg_normal = DrawableUtil.createSelector(myImg);
		downLoadButton.setBackgroundDrawable(myImg_normal);
		cancelButton.setBackgroundDrawable(DrawableUtil.createSelector(myImg));
		
		ColorStateList colorList = DrawableUtil.createColorStateList(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
		downLoadButton.setTextColor(colorList);
		cancelButton.setTextColor(colorList);
		
		if ("DOWNLOADED".equalsIgnoreCase(offer.getStatus())) {
			downLoadButton.setText("安装");
			downLoadButton.setOnClickListener(new InstallClickListener(this, holder));
		} else {
			if("INSTALLED".equalsIgnoreCase(offer.getStatus())){
				downLoadButton.setText("打开");
			}else{
				downLoadButton.setText("免费安装");
			}
			downLoadButton.setOnClickListener(new OpenClickListener(this, holder));
		}

		cancelButton.setOnClickListener(new DialogCancelListener(this));
		OfferListAdapter.loadIcon(offer.getIconUrl(), appIcon, false, this);

		// Dialog width is the screen width less 30 px, so a 720 px screen gives 690 px; height
		// wraps the content.
		int width = this.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度（像素）
		int padding = 30;
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(width-padding, LinearLayout.LayoutParams.WRAP_CONTENT);
		offerDialog.setContentView(dialogView, mParams);
		offerDialog.show();
	}

	/**
	 * Starts a ConfigTask for pageIndex with this activity as callback; the test endpoint replaces
	 * the normal one on a test device or in test mode. Only the first load passes titleView to the
	 * task, scroll loads pass null. Offline, no task starts and onLoadResult runs at once with a
	 * null result and index -2, which keeps pageIndex and shows the error or end state.
	 */
	void loadOffers(boolean showDialog) {
		if(CommonUtil.isNetworkAvailable(this)) {
			String f_url = ApiUrls.baseUrl + "a/r/sw.action";
			if(CommonUtil.isTestDevice(this)||CommonUtil.isTestMode(this)){
				f_url= ApiUrls.baseUrl+ "a/t/testsw.action";
			}
			if (showDialog)
				loadingTask = new ConfigTask(this, titleView, f_url, pageIndex);
			else
				loadingTask = new ConfigTask(this, null, f_url, pageIndex);
			if (loadingTask != null) {
				loadingTask.setCallback(this);
				loadingTask.execute();
			}
		}
		else
			onLoadResult(null, false, -2, "");
	}

	/**
	 * Updates the score from AdManager and redraws the sign-in list; once that list is empty it is
	 * replaced by the no-sign-in notice.
	 */
	static void refreshPoints(Context context) {
		scoreView.setText(AdManager.getPoints(context) + "");
		if (signAdapter != null) {
			signAdapter.notifyDataSetChanged();
			if (signAdapter.isEmpty()) {
				signListView.setVisibility(View.GONE);
				errorNoticeLayout.setVisibility(View.VISIBLE);
				errorNoticeView.setText("没有可签到的软件");
			}
		}
	}

	/**
	 * Uploads the stored package records on a new thread, and only when at least one exists.
	 */
	private void startInstalledCheck(Context context) {
		ArrayList packageRecords = OffersDatabase.queryPackages(context);
		if (packageRecords.size() > 0) {
			new UploadThread(context, packageRecords, false).start();
		}
	}

	/**
	 * Clearing the field makes later calls do nothing, so the receiver is unregistered at most
	 * once.
	 */
	public void unregisterPackageReceiver(Context context) {
		if (this.packageReceiver != null) {
			context.unregisterReceiver(this.packageReceiver);
			this.packageReceiver = null;
		}
	}

	/**
	 * loadingImage is assigned before the asset is read, so if loadAsset throws it still holds a
	 * plain ImageView with no background.
	 */
	private ImageView createLoadingView() throws IOException {
		loadingImage = new ImageView(this);
		loadingImage.setBackgroundDrawable(loadAsset("winad_loading.png"));
		loadingImage.setVisibility(View.VISIBLE);
		return loadingImage;
	}

	/**
	 * Looks up every view by tag in rootView, so onCreate must have inflated the layout and set
	 * currencyName first. The header stays hidden until onLoadResult shows it.
	 */
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		headView = (LinearLayout)rootView.findViewWithTag("headview");
		headView.setVisibility(View.GONE);
		
		View headContainerView=headView.findViewWithTag("headlayout");
		Drawable headBitmap=ResourceLoader.loadDrawable(this,"winad_offer_head_bg.png");
		headContainerView.setBackgroundDrawable(headBitmap);
		
		View changeLayoutView=headView.findViewWithTag("changelayout");
		changeLayoutView.setBackgroundColor(0xF3F3F3F3);
		offerDownloadButton = (Button)headView.findViewWithTag("offer_download_btn");
	    offerSignInButton = (Button)headView.findViewWithTag("offer_signin_btn");
		//左键正常状态
		Drawable l_n = ResourceLoader.loadDrawable(this, "choose_left_normal.9.png");
		Drawable l_c = ResourceLoader.loadDrawable(this, "choose_left_press.9.png");
		//左键按下状态
		Drawable l_p = ResourceLoader.loadDrawable(this, "choose_left_press.9.png");
		Drawable[] lefti=new Drawable[]{l_n, l_c, l_p};
		Drawable left_normal = DrawableUtil.createSelector(lefti);
		//右键正常状态
		Drawable r_n = ResourceLoader.loadDrawable(this, "choose_right_normal.9.png");
		Drawable r_c = ResourceLoader.loadDrawable(this, "choose_right_press.9.png");
		//右键按下状态
		Drawable r_p = ResourceLoader.loadDrawable(this, "choose_right_press.9.png");
		Drawable[] righti=new Drawable[]{r_n, r_c, r_p};
		Drawable right_normal = DrawableUtil.createSelector(righti);
		
		offerDownloadButton.setBackgroundDrawable(left_normal);
		offerSignInButton.setBackgroundDrawable(right_normal);
		
		ColorStateList colorList = DrawableUtil.createColorStateList(Color.BLACK, Color.WHITE, Color.WHITE, Color.WHITE);
		offerDownloadButton.setTextColor(colorList);
		offerSignInButton.setTextColor(colorList);
		offerDownloadButton.setOnClickListener(this);
		offerSignInButton.setOnClickListener(this);
		// The download tab starts disabled, marking it as the tab in view; onClick swaps the
		// enabled state of the two tabs.
		offerDownloadButton.setEnabled(false);
		this.offerBackButton = ((Button)headView.findViewWithTag("offer_back_btn"));
		this.offerBackButton.setOnClickListener(this);
		this.offerBackButton.setGravity(Gravity.CENTER);
		
		this.offerBackButton.setTextSize(12);
		this.offerBackButton.setText("返回");
		
		this.offerBackButton.setBackgroundDrawable(DrawableUtil.createBackDrawable());
		
		this.titleView = (TextView)headView.findViewWithTag("winad_title_TextView");
		scoreView = (TextView)headView.findViewWithTag("winad_userScore_TextView");
		this.titleView.setText("赚取" + currencyName);
		scoreView.setText(AdManager.getPoints(this) + "");
		
		Drawable coinDrawable = ResourceLoader.loadIconDrawable(this, "winad_offer_coin.png");
		scoreView.setCompoundDrawablesWithIntrinsicBounds(coinDrawable, null, null, null);
		TextView myScore=(TextView)headView.findViewWithTag("winad_myScorelabe_TextView");
		myScore.setText("我的" + currencyName);
		progressLayout = (LinearLayout)this.rootView.findViewWithTag("winad_progressBar_Layout");
		errorNoticeLayout = ((LinearLayout)this.rootView
			.findViewWithTag("winad_errorNotice_Layout"));
		errorNoticeView = ((TextView)this.rootView
			.findViewWithTag("winad_errorNotice_TextView"));
		int backgroundColor=0xF3F3F3F3;
		progressLayout.setBackgroundColor(backgroundColor);
		errorNoticeLayout.setBackgroundColor(backgroundColor);
		errorNoticeView.setBackgroundColor(backgroundColor);
		offerListView = (ListView)this.rootView.findViewWithTag("winad_adListView");
		signListView = (ListView)this.rootView.findViewWithTag("winad_adListView_sign");
		
		//列表项的选择器
		Drawable listApp=ResourceLoader.loadDrawable(this, "winad_offer_list_normal.9.png");
		Drawable listApp1=ResourceLoader.loadDrawable(this, "winad_offer_list_select.9.png");
		Drawable listApp2=ResourceLoader.loadDrawable(this, "winad_offer_list_select.9.png");
		Drawable[] listApps=new Drawable[]{listApp, listApp1, listApp2};
		Drawable selector=DrawableUtil.createSelector(listApps);
		offerListView.setSelector(selector);
		signListView.setSelector(DrawableUtil.createSelector(listApps));
		
		XmlResourceParser layoutParser = ResourceLoader.loadLayout(this, "winad_offers_listview_loading.xml");
		View footerView = inflater.inflate(layoutParser, null);
		this.footerTextView = ((TextView)footerView.findViewWithTag("winad_footview_TextView"));
		this.footerProgressBar = ((ProgressBar)footerView
			.findViewWithTag("winad_footview_ProgressBar"));
		
		View feedbackLayout=footerView.findViewWithTag("feedbacklayout");
		Drawable feedbackBg=ResourceLoader.loadDrawable(this, "winad_offer_feedback_bg.9.png");
		feedbackLayout.setBackgroundDrawable(feedbackBg);
		this.feedbackButton = ((Button)footerView.findViewWithTag("feedbackbtn"));
		this.feedbackButton.setVisibility(View.GONE);
		this.feedbackButton.setText("软件签到");
		this.feedbackButton.setOnClickListener(this);
		
		this.introduceButton = ((Button)footerView.findViewWithTag("winad_introduce_btn"));
		this.introduceButton.setVisibility(View.VISIBLE);
		this.introduceButton.setText(currencyName + "赠送说明");
		this.introduceButton.setOnClickListener(this);
		
		this.webLinkView=(TextView) footerView.findViewWithTag("webwinad");
		this.webLinkView.setVisibility(View.VISIBLE);
		this.webLinkView.setText("Ads by Brightmark");
		this.webLinkView.setOnClickListener(this);
		
		this.footerLoadingLayout = ((LinearLayout)footerView.findViewWithTag("winad_loading_layout"));
		// The footer is added before any adapter is set, which older ListView versions require for
		// addFooterView; its progress bar also gates paging in onScroll.
		this.offerListView.addFooterView(footerView);
		this.offerListView.setOnScrollListener(this);
		this.offerListView.setOnItemClickListener(this);
		this.signListView.setOnItemClickListener(this);
		this.signListView.setOnItemClickListener(new SignItemClickListener(this));

		// One full turn about the image centre every 1.5 s, repeated until onLoadResult clears the
		// animation.
		loadingAnimation = new RotateAnimation(0.0F, 360F,
			Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		loadingAnimation.setDuration(1500L);
		loadingAnimation.setInterpolator(new LinearInterpolator());
		loadingAnimation.setRepeatCount(Animation.INFINITE);
		
		// On an asset error the view is still added below, only without image or animation.
		try {
			loadingImage = createLoadingView();
			loadingImage.startAnimation(loadingAnimation);
		} catch (IOException e) {
			e.printStackTrace();
		}
		progressLayout.setGravity(Gravity.CENTER);
		// The spinner is 30 dp square, converted to pixels with dpToPx.
		LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(dpToPx(this,30), dpToPx(this,30));
		mParams.gravity= Gravity.CENTER;
		this.progressLayout.addView(loadingImage,mParams);
	}

	/**
	 * Creates the single dialog reused by showDownloadDialog; the no-title feature is requested on
	 * its window before any content is set, as Android requires.
	 */
	private void initDialog() {
		offerDialog = new Dialog(OffersActivity.this);
		offerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		
		String dialogStyle=CommonUtil.getDialogStyle(this);
		System.out.println(dialogStyle.indexOf("1,5"));
		// The alternate background is used when dialogStyle occurs within the text 1,5, for
		// example 1 or 5; any other style gets the default one.
		if("1,5".indexOf(dialogStyle)!=-1){
			Drawable dialogBg0=ResourceLoader.loadDrawable(this, "winad_offer_dialog_bg0.9.png");
			offerDialog.getWindow().setBackgroundDrawable(dialogBg0);
		}
		else
		{
			Drawable dialogBg=ResourceLoader.loadDrawable(this, "winad_offer_dialog_bg.9.png");
			offerDialog.getWindow().setBackgroundDrawable(dialogBg);
		}
		
	}

	/**
	 * Called by ConfigTask, or by loadOffers when offline. A List result is a page of Offer,
	 * anything else counts as failure. index is the page to keep: a page answering 3 sets
	 * pageIndex to 3, -1 marks the last page, and -2 leaves pageIndex unchanged. Clearing
	 * loadingTask first lets onScroll request another page.
	 */
	@Override
	public void onLoadResult(Object result, boolean refresh, int index,
			String errorCode) {
		
		loadingTask = null;
		if (index > -2)
			pageIndex = index;
		if ((result instanceof List)) {
			ArrayList newOffers = (ArrayList)result;
			// First list result: swap the spinner for the header and list and create the adapter
			// over the shared offers list, so later pages need only notifyDataSetChanged.
			if (offerAdapter == null) {
				progressLayout.setVisibility(View.GONE);
				loadingImage.clearAnimation();
				errorNoticeLayout.setVisibility(View.GONE);
				headView.setVisibility(View.VISIBLE);
				offerListView.setVisibility(View.VISIBLE);
				offerAdapter = new OfferListAdapter(this, offers);
				offerAdapter.setListener(this);
				offerListView.setAdapter(offerAdapter);
			}
			// A leading comma lets the first name match ",id,"; a name matches only when a comma
			// follows it in installed.
			String installed=CommonUtil.getInstalledPackages(this);
			//剔除已加载以及已安装的软件
			for (int k = 0; k < newOffers.size(); k++) {
				// installed is the package names joined by commas, each matched whole.
				if(offers.contains(newOffers.get(k))||(","+installed).indexOf(","+((Offer)newOffers.get(k)).getId()+",")!=-1){
					// Removing shifts later items left, so k steps back to test the item now at k;
					// dropping index 2 of 5 re-checks what was index 3.
					newOffers.remove(k);
					k--;
				}
			}
			//已加载的不再加载
			for(int i=0;i<newOffers.size();i++){
				Offer newOffer=(Offer)newOffers.get(i);
				for(int j=0;j<offers.size();j++){
					Offer loadedOffer=(Offer)offers.get(j);
					if(loadedOffer.getId().equals(newOffer.getId()))
					{
						newOffers.remove(i);
						i--;
						break;
					}
				}
			}
			// Braces are omitted: the else after the adapter block belongs to the getCount check,
			// the later else to this size check. With nothing new, an empty list shows the
			// all-installed notice online or the connection notice offline, and a list that
			// already has rows shows the end-of-list footer.
			if (newOffers.size() <= 0)
				if ((offerAdapter != null) && (offerAdapter.getCount() == 0)) {
					progressLayout.setVisibility(View.GONE);
					headView.setVisibility(View.VISIBLE);
					loadingImage.clearAnimation();
					offerListView.setVisibility(View.GONE);
					errorNoticeLayout.setVisibility(View.VISIBLE);
					if(CommonUtil.isNetworkAvailable(this)){
						errorNoticeView.setText("    亲，您太厉害了！应用都被您安装完了，我们会及时更新应用列表，多谢您的支持！");
					}
					else
					{
						errorNoticeView.setText("网络连接失败，请尝试连接网络");
						CommonUtil.showAlert(this, "提示", "网络连接失败，请尝试连接网络", false);
					}
				} else {
					footerLoadingLayout.setVisibility(View.GONE);
					footerProgressBar.setVisibility(View.GONE);
					footerTextView.setText("已到达末尾");
				}
			else {
				// New offers are appended to the shared list the adapter reads.
				offers.addAll(newOffers);
				offerAdapter.notifyDataSetChanged();
				// Only refreshed results are stored through insertOrUpdateAds and reported as
				// shown.
				if (refresh) {
					OffersDatabase.insertOrUpdateAds(this, newOffers, -2);
					OfferStats.reportShown(this, newOffers);
				}

				// Index -1 marks the final page: the footer switches to end-of-list and its
				// progress bar hides, which stops onScroll from loading more.
				if (index == -1) {
					footerProgressBar.setVisibility(View.GONE);
					footerTextView.setText("已到达末尾");
					footerLoadingLayout.setVisibility(View.GONE);
				}
			}
		} else if (offerAdapter == null) {
			// Failure before any list was shown replaces the list with the notice. Code 400004
			// reads as everything installed; any other code, including the empty one from the
			// offline call, shows a reload prompt that RetryClickListener handles on tap.
			headView.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.GONE);
			offerListView.setVisibility(View.GONE);
			errorNoticeLayout.setVisibility(View.VISIBLE);
			if(errorCode.equals("400004")) {
				loadingImage.clearAnimation();
				errorNoticeView.setVisibility(View.VISIBLE);
				errorNoticeView.setText("    亲，您太厉害了！应用都被您安装完了，我们会及时更新应用列表，多谢您的支持！");
			}else{
			errorNoticeView.setVisibility(View.VISIBLE);
			errorNoticeView.setText("点击重新加载列表");
			if(!CommonUtil.isNetworkAvailable(this))
				errorNoticeView.setText("无网络，请连接后重试");
			errorNoticeView.setTextColor(Color.BLACK);
			errorNoticeView.setTextSize(16);
			errorNoticeView.setOnClickListener(new RetryClickListener(this));
			}
		} else {
			// Failure after pages were shown ends paging: hiding the footer progress bar keeps
			// onScroll from retrying.
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText("已到达末尾");
			footerLoadingLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves task info under the app key as newline-joined fields (app key, offer kind code, a
	 * fixed version string, device id) and reports a d event. It then marks the first offer whose
	 * id equals the key as DOWNLOADED and toasts its tip. The database status is updated even when
	 * no listed offer matched; packageName only feeds the report.
	 */
	@Override
	public void downLoadCompleted(String packageName, DownloadResult appInfo) {
		String taskInfo = CommonUtil.getAppKey(this) + "\n" + OfferKind.OFFER.getCode() + "\n" + "7.13.03.28" + "\n" + CommonUtil.getDeviceId(this);
		CommonUtil.saveTaskInfo(appInfo.getKey(), taskInfo, false);
		OfferStats.report(this, packageName, appInfo.getKey(), "d", OfferKind.OFFER.getCode(), null, null);
		int offersCount = offers.size();
		//更新下载状态
		for (int k = 0; k < offersCount; k++) {
			Offer offer = (Offer)offers.get(k);
			if (!appInfo.getKey().equals(offer.getId()))
				continue;
			offer.setStatus("DOWNLOADED");
			// getUseSeconds must be numeric or parseInt throws NumberFormatException.
			int useSeconds = Integer.parseInt(offer.getUseSeconds());
			String description = useSeconds > 0 ? String.format(
					"请安装并使用%s秒以获得%s,重复安装不会获得%s", new Object[] { offer.getUseSeconds(),
							currencyName, currencyName }) : String.format(
					"请安装并使用以获得%s,重复安装不会获得%s", new Object[] { currencyName,
							currencyName });
			String tip = offer.getTip();
			if (StringUtil.isEmpty(tip))
				tip = "安装成功—>应用自动打开—>获取积分";
			Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
			break;
		}
		OffersDatabase.updateAdStatus(this, appInfo.getKey(), "DOWNLOADED");
		if (offerAdapter != null)
			offerAdapter.notifyDataSetChanged();
	}

	@Override
	public void downLoadFalse() {
	}

	/**
	 * Dispatches on the view's tag string, so every view given this listener needs a tag. Back
	 * finishes, the link and introduce views start an activity, and the two header buttons switch
	 * between the offer list and the sign-in list.
	 */
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();

		Intent intent = null;
		
		if (tag.toString().equals("offer_back_btn")) {
			finish();
		} else if (tag.toString().equals("feedbackbtn")) {
			//签到按钮不做处理
		} else if (tag.toString().equals("webwinad")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://brightmark.example"));   
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		else if (tag.toString().equals("winad_introduce_btn")) {
			intent = new Intent(this, FeedBackInfo.class);
		}else if(tag.toString().equals("offer_download_btn")){
			offerDownloadButton.setEnabled(false);
			offerSignInButton.setEnabled(true);
			signListView.setVisibility(View.GONE);
			// The offer tab shows the list only when offers exist, otherwise the no-download
			// notice.
			if(!offers.isEmpty()){
				offerListView.setVisibility(View.VISIBLE);
				errorNoticeLayout.setVisibility(View.GONE);
			}
			else
			{
				errorNoticeLayout.setVisibility(View.VISIBLE);
				errorNoticeView.setText("没有可下载的软件");
			}
		}else if(tag.toString().equals("offer_signin_btn")){
			offerDownloadButton.setEnabled(true);
			offerSignInButton.setEnabled(false);
			offerListView.setVisibility(View.GONE);
			errorNoticeLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.GONE);
			signOffers.clear();
			// Sign-ins are re-read from the database on each switch to this tab and get a new
			// adapter.
			signOffers = OffersDatabase.querySignIns(this);
			if (signOffers.isEmpty()) {
				signListView.setVisibility(View.GONE);
				errorNoticeLayout.setVisibility(View.VISIBLE);
				errorNoticeView.setText("没有可签到的软件");
			} else {
				signListView.setVisibility(View.VISIBLE);
				signAdapter = new SignInListAdapter(this, signOffers);
				signListView.setAdapter(signAdapter);
			}
		}

		// Exceptions from startActivity, such as no app handling the view intent, are swallowed so
		// the tap does nothing.
		if (intent != null)
			try {
				startActivity(intent);
			} catch (Exception e) {
			}
	}

	/**
	 * Order matters: initDialog must precede any item click, and currencyName must be set before
	 * initViews puts it into titles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initDialog();
		XmlResourceParser xmlParser = ResourceLoader.loadLayout(this, "winad_offers_activity.xml");
		rootView = LayoutInflater.from(this).inflate(xmlParser, null);
		setContentView(rootView);

		// Listens for package installs and removals on the package scheme; onDestroy unregisters
		// the receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addDataScheme("package");
		intentFilter
			.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter
			.addAction("android.intent.action.PACKAGE_REMOVED"); // 接收广播
		this.packageReceiver = new PackageReceiver();
		registerReceiver(this.packageReceiver, intentFilter);
		currencyName = AdManager.getCurrencyName(this);
		initViews();
		
		// Before the first load, stored ads of apps now installed and sign-ins of apps no longer
		// installed are pruned.
		OffersDatabase.deleteStaleAds(this, CommonUtil.getInstalledPackageNames(this));
		OffersDatabase.deleteSignInsNotIn(this, CommonUtil.getInstalledPackageNames(this));
		// First load passes the title view; later pages come from onScroll.
		loadOffers(true);
		new ServiceStarter(this).start();
		startInstalledCheck(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Unregisters the receiver and resets the static adapter and offer list, so a new instance
	 * starts empty and rebuilds its list on its first result.
	 */
	@Override
	protected void onDestroy() {
		unregisterPackageReceiver(this);
		offerAdapter = null;
		offers.clear();
		finish();
		super.onDestroy();
	}

	/**
	 * Looks up the row holder and offer by list position, reports a click event with code 2, then
	 * opens the download dialog.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (this.offerAdapter != null) {
			ItemHolder holder = this.offerAdapter.findHolder(position);
			Offer offer = this.offerAdapter.getItem(position);
			OfferStats.report(this, offer.getRandomCode(), offer.getId(), 2);
			showDownloadDialog(holder, offer);
		}
	}

	/**
	 * Loads the next page when the last row is visible, the footer progress bar still shows, no
	 * task is running and the first page has arrived. With 10 offers plus the footer there are 11
	 * rows; first 5 plus 6 visible equals 11 and calls loadOffers(false).
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if ((firstVisibleItem + visibleItemCount == totalItemCount) && (this.footerProgressBar.getVisibility() == View.VISIBLE) && (this.loadingTask == null) && (this.offerAdapter != null))
			loadOffers(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

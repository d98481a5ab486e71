/*
 * Help screen for how the currency is given out. It inflates its layout through ResourceLoader,
 * styles the header and back button, titles the page with the currency name and hides the logo. It
 * then shows a loading dialog and starts OfferFetchTask with this activity.
 */
package com.up.offers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.up.offers.util.DrawableUtil;
import com.up.offers.util.ResourceLoader;

public class FeedBackInfo extends Activity {

	String helpText="";
	TextView contentList=null;
	View logoView;
	Handler handler = new HelpHandler(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		String currencyName = AdManager.getCurrencyName(this);
		
		XmlResourceParser xmlParser = ResourceLoader.loadLayout(this, "winad_offers_help.xml");
		View view = LayoutInflater.from(this).inflate(xmlParser, null);
		setContentView(view);
		
		contentList = (TextView)view.findViewWithTag("content_list");
		
		//设置头的背景
		View headView=view.findViewWithTag("headlayout");
		headView.setBackgroundDrawable(ResourceLoader.loadDrawable(this,"winad_offer_head_bg.png"));
		
		//设置返回按钮样式
		Button backButton = (Button) view.findViewWithTag("eraser_help_back");
		backButton.setBackgroundDrawable(DrawableUtil.createBackDrawable());
		
		
		//设置标题栏文字
		TextView titleTextView=(TextView)view.findViewWithTag("winad_feedback_TextView");
		titleTextView.setText(currencyName+"赠送说明");
		
		//隐藏LOGO
		logoView=view.findViewWithTag("content_logo");
		logoView.setVisibility(View.GONE);
		
		// showDialog(1) builds its dialog through onCreateDialog, which returns the loading
		// ProgressDialog for every id, so it is showing before the fetch task starts.
		showDialog(1);
		new OfferFetchTask(this,this).execute();
		
		backButton.setOnClickListener(new BackClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return ProgressDialog.show(this, "", "数据加载中...");
	}
}

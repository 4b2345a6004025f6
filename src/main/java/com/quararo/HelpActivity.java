/*
 * Help menu screen. Each row opens another screen: about us and contact us as activities, terms
 * and privacy as web pages whose addresses come from string resources. The close box goes back. It
 * also sets up a banner area, looking up the inherited banner views and calling `initBanner()`,
 * and makes the container visible when `AppConst.SHOW_ADS` is true.
 */
package com.quararo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;

/**
 * 帮助
 */
public class HelpActivity extends ActivityBase {
	
	private RelativeLayout closeBtnBoxView;
	private RelativeLayout aboutUsBoxView;
	private RelativeLayout contactUsBoxView;
	private RelativeLayout termsBoxView;
	private RelativeLayout privacyBoxView;
	
	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		closeBtnBoxView = (RelativeLayout) findViewById(R.id.closeBtnBox);
		closeBtnBoxView.setOnClickListener(activityListener);
		// The banner fields, `shutAdsBtnView` and `rootActivityListener` are inherited. The two
		// banner views are assigned before `initBanner()` runs.
		bannerContainerBoxView = (FrameLayout)findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout)findViewById(R.id.bannerContainer);
		initBanner();
		shutAdsBtnView = (ImageView)findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);
		// When the flag is false, the container keeps whatever visibility the layout gives it.
		if(AppConst.SHOW_ADS){
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}
		aboutUsBoxView = (RelativeLayout) findViewById(R.id.aboutUsBox);
		aboutUsBoxView.setOnClickListener(activityListener);
		contactUsBoxView = (RelativeLayout) findViewById(R.id.contactUsBox);
		contactUsBoxView.setOnClickListener(activityListener);
		termsBoxView = (RelativeLayout) findViewById(R.id.termsBox);
		termsBoxView.setOnClickListener(activityListener);
		privacyBoxView = (RelativeLayout) findViewById(R.id.privacyBox);
		privacyBoxView.setOnClickListener(activityListener);
	}

	
	/**
	 * Dispatches on view id. Close calls the inherited `back()` rather than `finish()`.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.closeBtnBox == v.getId()){
				HelpActivity.this.back();
			}else if(R.id.aboutUsBox == v.getId()){
				Intent intent = new Intent(HelpActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}else if(R.id.contactUsBox == v.getId()){
				Intent intent = new Intent(HelpActivity.this, ContactUsActivity.class);
				startActivity(intent);
			}else if(R.id.termsBox == v.getId()){
				// `ACTION_VIEW` with the parsed address hands the page to whichever installed app
				// can show it.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.terms_web_link)));
				startActivity(intent);
			}else if(R.id.privacyBox == v.getId()){
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.privacy_web_link)));
				startActivity(intent);
			}
		}
	};
}

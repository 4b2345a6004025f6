package com.quararo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;

/**
 * Settings: feedback, and log out while logged in. Logging out goes through ActivityBase.logout(),
 * whose logoutHandler clears the login state and opens MainActivity. FeedbackActivity's back
 * opens this screen again and finishes itself, so this one finishes when it opens feedback.
 */
public class SettingsActivity extends ActivityBase {

	private RelativeLayout backBtnBoxView;
	private RelativeLayout feedbackBoxView;
	private RelativeLayout logoutBoxView;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.feedbackBox == v.getId()) {
				Intent intent = new Intent(SettingsActivity.this, FeedbackActivity.class);
				startActivity(intent);
				finish();
			} else if (R.id.logoutBox == v.getId()) {
				logout();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		feedbackBoxView = (RelativeLayout) findViewById(R.id.feedbackBox);
		feedbackBoxView.setOnClickListener(activityListener);
		logoutBoxView = (RelativeLayout) findViewById(R.id.logoutBox);
		logoutBoxView.setOnClickListener(activityListener);
		// Logging out is offered only to a logged-in user
		if (AppConst.userState.isLoggedIn()) {
			logoutBoxView.setVisibility(View.VISIBLE);
		}
	}
}

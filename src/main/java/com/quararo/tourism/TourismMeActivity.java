/*
 * Shows the tourism "me" panel, a menu in which each entry opens another screen through one
 * listener that dispatches on the clicked view's id. Login state picks which entry is visible:
 * login/sign-up for a guest, switching to the main tabs for a logged-in user. The bottom
 * navigation bar is added only when the activity has no parent, and onResume refreshes the profile
 * photo.
 */
package com.quararo.tourism;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quararo.HelpActivity;
import com.quararo.LoginSignUpActivity;
import com.quararo.R;
import com.quararo.SettingsActivity;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;
import com.quararo.farmer.TabMainActivity;
import com.quararo.profile.MyTourismWishesActivity;
import com.quararo.profile.ProfileHomeActivity;

/**
 * Tourism me activity class
 */
public class TourismMeActivity extends ActivityBase {

	private LinearLayout homeTabsWrapView;

	private TextView viewProfileView;
	private RelativeLayout settingsView;
	private RelativeLayout wishesListView;
	private RelativeLayout postTourismView;
	private RelativeLayout helpView;
	private RelativeLayout loginOrSignupBoxView;
	private RelativeLayout switchBoxView;

	/**
	 * Each branch opens one screen; only the login branch also finishes this activity.
	 */
	private OnClickListener activityListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.settings == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						SettingsActivity.class);
				startActivity(intent);

			} else if (R.id.wishesList == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						MyTourismWishesActivity.class);
				startActivity(intent);

			} else if (R.id.postTourism == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						AddTourismActivity.class);
				startActivity(intent);

			} else if (R.id.help == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						HelpActivity.class);
				startActivity(intent);

			} else if (R.id.loginOrSignupBox == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						LoginSignUpActivity.class);
				startActivity(intent);
				// Finishing here drops this panel from the back stack, so returning from login
				// does not show it with the old login state.
				finish();
				
			} else if (R.id.switchBox == v.getId()) {
				Bundle bundle = new Bundle();
				// Tells TabMainActivity that it was opened by a switch, passing LesConst.YES as a
				// string.
				bundle.putString("switching", "" + LesConst.YES);

				Intent intent = new Intent(TourismMeActivity.this,
						TabMainActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);

			} else if (R.id.viewProfile == v.getId()) {
				Intent intent = new Intent(TourismMeActivity.this,
						ProfileHomeActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tourism_me_panel);

		viewProfileView = (TextView) findViewById(R.id.viewProfile);
		viewProfileView.setOnClickListener(activityListener);

		settingsView = (RelativeLayout) findViewById(R.id.settings);
		settingsView.setOnClickListener(activityListener);

		wishesListView = (RelativeLayout) findViewById(R.id.wishesList);
		wishesListView.setOnClickListener(activityListener);

		postTourismView = (RelativeLayout) findViewById(R.id.postTourism);
		postTourismView.setOnClickListener(activityListener);

		helpView = (RelativeLayout) findViewById(R.id.help);
		helpView.setOnClickListener(activityListener);

		loginOrSignupBoxView = (RelativeLayout) findViewById(R.id.loginOrSignupBox);
		loginOrSignupBoxView.setOnClickListener(activityListener);

		switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(activityListener);

		// Show/hide login or home switching block
		if (AppConst.userState.isLoggedIn()) {
			loginOrSignupBoxView.setVisibility(android.view.View.GONE);
			switchBoxView.setVisibility(android.view.View.VISIBLE);
		} else {
			loginOrSignupBoxView.setVisibility(android.view.View.VISIBLE);
			switchBoxView.setVisibility(android.view.View.GONE);
		}

		// Inflate navigation bar, unless the tab root (the parent) shows its own
		if (getParent() == null) {
			homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
			inflateTourismBottomNavBar(5, homeTabsWrapView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every showing, so a photo replaced meanwhile is the one shown.
		if (AppConst.userState.isLoggedIn()) {
			String profilePhotoFile = AppConst.userState.getUserPhoto();
			if (!Utils.isNullOrEmpty(profilePhotoFile)) {
				showProfile(profilePhotoFile);
			}
		}
	}
}

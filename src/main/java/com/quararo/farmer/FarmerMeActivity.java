/*
 * Shows the account panel on the farmer side: it loads the user's photo from AppConst.userState
 * and opens other screens when rows are tapped. The profile picture opens ProfileHomeActivity only
 * for a logged-in user. One shared listener routes the inbox, settings, help and switch rows by
 * view id, and the switch row goes to TabMainActivity.
 */
package com.quararo.farmer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quararo.HelpActivity;
import com.quararo.R;
import com.quararo.SettingsActivity;
import com.quararo.TabMainActivity;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.profile.ProfileHomeActivity;

public class FarmerMeActivity extends ActivityBase {

	private RelativeLayout inboxView;
	private RelativeLayout settingsView;
    private RelativeLayout helpView;
	private RelativeLayout switchBoxView;
	private LinearLayout switchLoadingBoxView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_farmer_me_panel);

		// The photo file name comes from the shared user state; loadImage draws it into the mePic
		// view.
		String userPhotoImgFileName = AppConst.userState.getUserPhoto();
		loadImage((ImageView) findViewById(R.id.mePic), userPhotoImgFileName);

		FrameLayout profilePicBox = (FrameLayout) findViewById(R.id.profilePicBox);
		profilePicBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Taps from a user who is not logged in do nothing.
				boolean isLoggedIn = AppConst.userState.isLoggedIn();
				if (isLoggedIn) {

					Intent intent = new Intent(FarmerMeActivity.this, ProfileHomeActivity.class);
					startActivity(intent);
				}
			}

		});

		inboxView = (RelativeLayout) findViewById(R.id.inbox);
		inboxView.setOnClickListener(activityListener);

		settingsView = (RelativeLayout) findViewById(R.id.settings);
		settingsView.setOnClickListener(activityListener);

		helpView = (RelativeLayout) findViewById(R.id.help);
		helpView.setOnClickListener(activityListener);

        switchBoxView = (RelativeLayout) findViewById(R.id.switchBox);
		switchBoxView.setOnClickListener(activityListener);
		switchLoadingBoxView = (LinearLayout) findViewById(R.id.switchLoadingBox);

	}

	/**
	 * Compares the clicked view's id with each row id; each branch only starts a new activity and
	 * does not finish this one, so it stays on the back stack.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (R.id.inbox == v.getId()) {

				Intent intent = new Intent(FarmerMeActivity.this, MyInboxActivity.class);
				startActivity(intent);

			} else if (R.id.settings == v.getId()) {

				Intent intent = new Intent(FarmerMeActivity.this, SettingsActivity.class);
				startActivity(intent);

			} else if (R.id.help == v.getId()) {

                Intent intent = new Intent(FarmerMeActivity.this, HelpActivity.class);
                startActivity(intent);

            } else if (R.id.switchBox == v.getId()) {

                // The switch row leaves the farmer panel for the main tab screen.
                Intent intent = new Intent(FarmerMeActivity.this, TabMainActivity.class);
                startActivity(intent);

			}

		}

	};

}

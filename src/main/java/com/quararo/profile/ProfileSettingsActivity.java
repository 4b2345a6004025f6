/*
 * Loads the user's profile on a background thread, fills an edit form from one separator-delimited
 * record, and posts the edited fields back. onCreate binds the views and then starts PullThread.
 * Its message reaches respHandler, which either renders the record through showBody or shows a
 * login popup, an error toast or the failure box. Saving runs pushData on a new thread. A
 * validation failure marks the message with INVALID_INPUT so it is dropped; otherwise postHandler
 * handles the reply. The gender and products fields are shared state: showBody and the gender taps
 * write them, and pushData reads them.
 */
package com.quararo.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.profile.ShowProfileInfoWS;
import com.quararo.webservice.endpoint.profile.UpdateProfileInfoWS;

import java.util.HashMap;
import java.util.Map;

public class ProfileSettingsActivity extends ActivityBase {

	private final Context context = this;

	private RelativeLayout backBtnBoxView;

	private TextView saveBtnView;

	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;

	private ImageView refreshBtnView;

	private EditText firstNameView;
	private EditText lastNameView;
	private TextView maleView;
	private TextView femaleView;
	private TextView othersView;
	private EditText birthdayView;
	private EditText emailView;
	private EditText phoneView;

	/**
	 * Stays LesConst.NONE until showBody or a gender tap sets it. It is sent as is, so a user who
	 * never picks a gender posts NONE's number.
	 */
	private int gender = LesConst.NONE;

	/**
	 * Holds the eighth field of the loaded record. When it is non-empty, pushData makes the phone
	 * number required. It stays null until a load succeeds, so before then the phone is optional.
	 */
	private String products = null;

	private Handler respHandler;
	private Handler postHandler;

	/**
	 * A private sentinel object, compared by identity, so no reply that MsgWrapper stores in
	 * msg.obj can be mistaken for it.
	 */
	private static final Object INVALID_INPUT = new Object();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_settings);

		backBtnBoxView = (RelativeLayout) this.findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		saveBtnView = (TextView) this.findViewById(R.id.saveBtn);
		saveBtnView.setOnClickListener(activityListener);

		bannerContainerBoxView = (FrameLayout) findViewById(R.id.bannerContainerBox);
		bannerContainerView = (RelativeLayout) findViewById(R.id.bannerContainer);

		initBanner();

		shutAdsBtnView = (ImageView) findViewById(R.id.shutAdsBtn);
		shutAdsBtnView.setOnClickListener(rootActivityListener);

		loadFailedBoxView = (LinearLayout) this
				.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		firstNameView = (EditText) this.findViewById(R.id.firstName);
		lastNameView = (EditText) this.findViewById(R.id.lastName);
		maleView = (TextView) this.findViewById(R.id.male);
		maleView.setOnClickListener(activityListener);
		femaleView = (TextView) this.findViewById(R.id.female);
		femaleView.setOnClickListener(activityListener);
		othersView = (TextView) this.findViewById(R.id.others);
		othersView.setOnClickListener(activityListener);
		birthdayView = (EditText) this.findViewById(R.id.birthday);
		birthdayView.setOnClickListener(activityListener);
		emailView = (EditText) this.findViewById(R.id.email);
		phoneView = (EditText) this.findViewById(R.id.phone);

		// Checks the failure causes in this order: not logged in (login popup), 404 text, 500
		// text, and finally the generic connection message in the failure box. An exception thrown
		// while rendering, for example from a short record in showBody, shows the DATA_UNLOADED
		// box instead.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();

					if (msg.what == LesConst.YES) {
						showBody(bundle);
					} else {
						if (!Utils.isNullOrEmpty(bundle
								.getString(LesConst.LOGGED_IN))) {
							popupLoginWindow();
							return;
						}

						String resp404 = bundle.getString(LesConst.ERROR_404);
						if (!Utils.isNullOrEmpty(resp404)) {
							Toast.makeText(ProfileSettingsActivity.this,
									resp404, Toast.LENGTH_SHORT).show();
							return;
						}

						String resp500 = bundle.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(resp500)) {
							Toast.makeText(ProfileSettingsActivity.this,
									resp500, Toast.LENGTH_SHORT).show();
							return;
						}

						loadFailedTextView
								.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Starts only after respHandler is assigned, because the thread's run method sends its
		// message to it.
		PullThread pullThread = new PullThread();
		pullThread.start();

		// On success it caches the trimmed phone in AppConst.userState, opens ProfileHomeActivity
		// and finishes this screen. On failure it checks for login, then the 500 text, then falls
		// back to a connection toast; unlike the load handler, it has no 404 branch.
		postHandler = new MessageHandler() {

			public void handleMessage(Message msg) {
				try {
					Bundle bundle = msg.getData();

					if (msg.what == LesConst.YES) {

						Toast.makeText(ProfileSettingsActivity.this,
								LesConst.DATA_SAVED, Toast.LENGTH_SHORT)
								.show();

						String phone = phoneView.getText().toString().trim();
						AppConst.userState.setUserPhone(phone);

						Intent intent = new Intent(ProfileSettingsActivity.this,
								ProfileHomeActivity.class);
						startActivity(intent);

						finish();

						return;
					} else {
						if (!Utils.isNullOrEmpty(bundle
								.getString(LesConst.LOGGED_IN))) {
							popupLoginWindow();
							return;
						}

						String resp500 = bundle.getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(resp500)) {
							Toast.makeText(ProfileSettingsActivity.this,
									resp500, Toast.LENGTH_SHORT).show();
							return;
						}

						Toast.makeText(ProfileSettingsActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(ProfileSettingsActivity.this,
							LesConst.DATA_POSTING_FAILED, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	/**
	 * Dispatches on the view id. A gender tap greys all three options and then colours only the
	 * tapped one, taking the gender code from that view's tag. Refresh starts a new instance of
	 * this activity rather than rerunning PullThread, and it does not finish the current one.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.male == v.getId() || R.id.female == v.getId()
					|| R.id.others == v.getId()) {
				
				maleView.setTextColor(getResources().getColor(R.color.middle_grey));
				femaleView.setTextColor(getResources().getColor(R.color.middle_grey));
				othersView.setTextColor(getResources().getColor(R.color.middle_grey));
				
				((TextView) v).setTextColor(getResources().getColor(R.color.mred));
				gender = Utils.toIntValue(v.getTag());
			} else if (R.id.saveBtn == v.getId()) {
				save();
			} else if (R.id.refreshBtn == v.getId()) {
				Intent intent = new Intent(ProfileSettingsActivity.this,
						ProfileSettingsActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Runs on PullThread. If the request throws, the trace is printed and msg is left as created,
	 * but PullThread still sends it.
	 */
	private void pullData(Message msg) {
		try {
			String resp = new ShowProfileInfoWS().request(context);
			MsgWrapper.wrap(resp, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The record is split on LesConst.VALUE_SP, and indexes 1 to 7 hold email, first name, last
	 * name, gender, birthday, phone and products. Index 0 is not read. Only the email and the two
	 * names go through decodeUTF8. Empty names, birthday or phone leave their fields as they are,
	 * while the email is always set. A gender code that matches none of MALE, FEMALE or OTHERS
	 * highlights nothing but is still stored.
	 */
	private void showBody(Bundle bundle) {
		if (AppConst.SHOW_ADS) {
			bannerContainerBoxView.setVisibility(View.VISIBLE);
		}

		String respUserInfo = bundle.getString("user_info");

		if (Utils.isNullOrEmpty(respUserInfo)) {
			loadFailedTextView.setText(LesConst.DATA_UNLOADED);
			loadFailedBoxView.setVisibility(View.VISIBLE);

			return;
		}

		String[] arrUserInfo = respUserInfo.split(LesConst.VALUE_SP);
		String email = Utils.decodeUTF8(arrUserInfo[1]);
		emailView.setText(email);

		String firstName = Utils.decodeUTF8(arrUserInfo[2]).trim();
		if (!Utils.isNullOrEmpty(firstName)) {
			firstNameView.setText(firstName);
		}

		String lastName = Utils.decodeUTF8(arrUserInfo[3]).trim();
		if (!Utils.isNullOrEmpty(lastName)) {
			lastNameView.setText(lastName);
		}

		gender = Utils.toIntValue(arrUserInfo[4]);
		if (gender == LesConst.MALE) {
			maleView.setTextColor(getResources().getColor(R.color.mred));
		} else if (gender == LesConst.FEMALE) {
			femaleView.setTextColor(getResources().getColor(R.color.mred));
		} else if (gender == LesConst.OTHERS) {
			othersView.setTextColor(getResources().getColor(R.color.mred));
		}

		String birthday = arrUserInfo[5].trim();
		if (!Utils.isNullOrEmpty(birthday)) {
			birthdayView.setText(birthday);
		}

		String phone = arrUserInfo[6].trim();
		if (!Utils.isNullOrEmpty(phone)) {
			phoneView.setText(phone);
		}

		products = arrUserInfo[7].trim();
	}

	/**
	 * The message is handed to postHandler only when pushData has not marked it INVALID_INPUT, so
	 * invalid input produces no request and no reply.
	 */
	private void save() {
		new Thread() {
			public void run() {
				Message msg = new Message();

				pushData(msg);

				if (msg.obj == INVALID_INPUT) {
					return;
				}

				postHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The email is always required. The phone is required only when products is non-empty: with
	 * products "abc" and an empty phone field, it toasts, focuses the phone field and marks the
	 * message. Five fields are posted, and the birthday is not among them.
	 */
	private void pushData(Message msg) {
		String firstName = firstNameView.getText().toString().trim();
		String lastName = lastNameView.getText().toString().trim();

		String email = emailView.getText().toString().trim();
		if (Utils.isNullOrEmpty(email)) {
			// runs on a worker thread, so UI feedback goes through the main thread
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ProfileSettingsActivity.this, "请填写电子邮件", Toast.LENGTH_SHORT).show();
					emailView.requestFocus();
				}
			});
			msg.obj = INVALID_INPUT;
			return;
		}
		
		String phone = phoneView.getText().toString().trim();
		if (Utils.isNullOrEmpty(phone) && !Utils.isNullOrEmpty(products)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ProfileSettingsActivity.this, "请填写电话号码", Toast.LENGTH_SHORT).show();
					phoneView.requestFocus();
				}
			});
			msg.obj = INVALID_INPUT;
			return;
		}

		Map<String, String> params = new HashMap<String, String>();

		params.put("first_name", firstName);
		params.put("last_name", lastName);
		params.put("gender", gender + "");
		params.put("email", email);
		params.put("phone", phone);

		try {
			String jsonStr = new UpdateProfileInfoWS().request(context, params);
			MsgWrapper.wrap(jsonStr, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A one-shot loader: it fetches once and posts the filled message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}
}

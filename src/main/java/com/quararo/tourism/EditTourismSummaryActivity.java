/*
 * Lets the user edit a tourism product's summary and send it to the server. onCreate reads the
 * group id, product id and any existing summary from the launching intent, wires the views and
 * builds postHandler. A save click trims the text and, if it is not blank, runs
 * SaveTourismSummaryWS on a new thread while a loading dialog is shown. The worker packs the
 * response into a Message through MsgWrapper and posts it to postHandler. The handler closes the
 * dialog, toasts the outcome and on success opens CompleteTourismActivity with the product id.
 */
package com.quararo.tourism;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.R;
import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.tourism.SaveTourismSummaryWS;

public class EditTourismSummaryActivity extends ActivityBase {

	/**
	 * Controls
	 */

	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private TextView wordsCounterView;
	private EditText summaryInpView;
	private ImageView editTipView;

	/**
	 * Lets the anonymous thread and dialog code pass the activity as a Context without qualifying
	 * this.
	 */
	private final Context context = this;
	private Handler postHandler;
	/**
	 * Created and shown by save() and cancelled by postHandler when the save result arrives; it
	 * stays null until the first save.
	 */
	public Dialog loadingDialog;

	private String groupId;
	private String productId;
	private String productSummary;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_summary);

		Intent intent = getIntent();
		if (intent != null) {
			this.groupId = intent.getStringExtra("group_id");
			this.productId = intent.getStringExtra("product_id");
			this.productSummary = intent.getStringExtra("product_summary");
		}

		// Back button
		this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		// activityListener is set by a field initializer, so it already exists when onCreate
		// registers it here, even though it is declared further down.
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		// Save button
		this.saveBtnView = (Button) findViewById(R.id.saveBtn);
		this.saveBtnView.setOnClickListener(this.activityListener);

		// Words counter
		this.wordsCounterView = (TextView) findViewById(R.id.wordsCounter);

		// Summary input box
		this.summaryInpView = (EditText) findViewById(R.id.summaryInp);
		// Attached before the existing summary is set below, so that setText also runs this
		// watcher and the counter and save button start out matching the pre-filled text.
		this.summaryInpView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the field rather than s and trims it, so leading and trailing spaces
				// neither count toward the limit nor make the save button appear.
				String sText = EditTourismSummaryActivity.this.summaryInpView
						.getText().toString().trim();
				if (Utils.isNullOrEmpty(sText)) {
					EditTourismSummaryActivity.this.saveBtnView
							.setVisibility(View.GONE);
				} else {
					EditTourismSummaryActivity.this.saveBtnView
							.setVisibility(View.VISIBLE);
				}
				// The remaining count is the resource limit minus the trimmed length: if the limit
				// were 500 and the trimmed text 120 characters, the "@" in the tip becomes 380.
				// Text over the limit gives a negative number.
				int maxLen = Utils.toIntValue(getResources().getString(
						R.string.max_summary_len));
				// Words counter
				EditTourismSummaryActivity.this.wordsCounterView.setText(getResources()
						.getString(R.string.edit_words_left_tip).replace("@",
								(maxLen - sText.length()) + ""));

			}
		});
		// Place holder
		if (Utils.isNullOrEmpty(this.productSummary)) {
			// With no existing summary, the group id is parsed to an int and that group's text
			// replaces the "@" in the layout's hint.
			int index = Utils.toIntValue(this.groupId);
			String groupInEnglishName = Utils
					.getTourismGroupText(index);
			this.summaryInpView.setHint(this.summaryInpView
					.getHint()
					.toString()
					.replace("@",
							groupInEnglishName));
		} else {
			this.summaryInpView.setText(this.productSummary);
		}

		// Edit tip icon
		this.editTipView = (ImageView) findViewById(R.id.editTip);
		this.editTipView.setOnClickListener(this.activityListener);

		// Handler
		this.postHandler = new MessageHandler() {
			// Handles the one message each save posts. A what equal to LesConst.YES means success.
			// Otherwise a non-empty ERROR_500 entry in the data selects the saving-failed toast,
			// and anything else selects the connection-not-available toast. Any exception thrown
			// while handling also ends in the saving-failed toast.
			public void handleMessage(Message msg) {
				try {
					EditTourismSummaryActivity.this.loadingDialog.cancel();
					if (msg.what == LesConst.YES) {
						Toast toast = Toast.makeText(
								EditTourismSummaryActivity.this,
								getResources().getString(R.string.saved),
								Toast.LENGTH_SHORT);
						toast.show();
						// Complete Tourism
						Bundle data = new Bundle();
						data.putString("product_id",
								EditTourismSummaryActivity.this.productId);
						Intent intent = new Intent(
								EditTourismSummaryActivity.this,
								CompleteTourismActivity.class);
						intent.putExtras(data);
						// The product id is the only extra passed to the next screen.
						startActivity(intent);
					} else {
						// Server error
						if (!Utils.isNullOrEmpty(msg.getData().getString(
								LesConst.ERROR_500))) {
							Toast toast = Toast.makeText(
									EditTourismSummaryActivity.this,
									getResources().getString(
											R.string.saving_failed),
									Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						Toast toast = Toast.makeText(
								EditTourismSummaryActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(
							EditTourismSummaryActivity.this, getResources()
									.getString(R.string.saving_failed),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};

	}

	/**
	 * Save summary.
	 */

	private void save() {

		String summary = this.summaryInpView.getText().toString().trim();

		// A blank summary never reaches the server; the user gets a prompt naming the product's
		// group instead.
		if (summary.equals("")) {
			int index = Utils.toIntValue(this.groupId);
			String groupInEnglishName = Utils
					.getTourismGroupText(index);
			Toast toast = Toast.makeText(EditTourismSummaryActivity.this,
					getResources().getString(R.string.complete_summary_tip)
							.replace("@", groupInEnglishName),
					Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// Save summary
		try {
			// The request runs off the UI thread, and its only link back is the Message sent to
			// postHandler, whose handler cancels the dialog shown below.
			new Thread() {
				public void run() {
					SaveTourismSummaryWS ws = new SaveTourismSummaryWS();
					String response = ws.request(context, productId, summary);

					Message msg = new Message();
					MsgWrapper.wrap(response, msg);
					EditTourismSummaryActivity.this.postHandler
							.sendMessage(msg);
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Loading
		this.loadingDialog = createLoadingDialog(context,
				LesConst.DATA_SAVING);
		this.loadingDialog.show();
	}

	/**
	 * Activity listener
	 */

	private View.OnClickListener activityListener = new View.OnClickListener() {
		// Tells the back box and the save button apart by view id; any other view id falls through
		// and does nothing.
		public void onClick(View v) {
			// Back button
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.saveBtn == v.getId()) {
				save();
			} else {
			}
		}
	};

}

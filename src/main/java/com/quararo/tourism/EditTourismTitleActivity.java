/*
 * Lets the user edit a tourism product's title and send it to the server. onCreate takes the group
 * id, product id and any current title from the intent, hooks up the views and creates
 * postHandler. Pressing save trims the input, rejects a blank title with a prompt, and otherwise
 * calls SaveTourismTitleWS on a background thread behind a loading dialog. The thread's response
 * is wrapped into a Message by MsgWrapper and sent to postHandler. The handler dismisses the
 * dialog, reports the result and on success moves to CompleteTourismActivity.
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
import com.quararo.webservice.endpoint.tourism.SaveTourismTitleWS;

public class EditTourismTitleActivity extends ActivityBase {

	/**
	 * Controls
	 */

	private RelativeLayout backBtnBoxView;
	private Button saveBtnView;
	private TextView wordsCounterView;
	private EditText titleInpView;
	private ImageView editTipView;

	/**
	 * Gives the background thread and the dialog builder a Context without an outer-class
	 * qualifier.
	 */
	private final Context context = this;
	private Handler postHandler;
	/**
	 * Assigned in save() after the thread is started and cancelled by postHandler; null before the
	 * first save.
	 */
	public Dialog loadingDialog;

	private String groupId;
	private String productId;
	private String productTitle;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tourism_title);

		Intent intent = getIntent();
		if (intent != null) {
			this.groupId = intent.getStringExtra("group_id");
			this.productId = intent.getStringExtra("product_id");
			this.productTitle = intent.getStringExtra("product_title");
		}

		// Back button
		this.backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		// The listener field is initialised before onCreate runs, so registering it here works
		// despite its later declaration.
		this.backBtnBoxView.setOnClickListener(this.activityListener);

		// Save button
		this.saveBtnView = (Button) findViewById(R.id.saveBtn);
		this.saveBtnView.setOnClickListener(this.activityListener);

		// Words counter
		this.wordsCounterView = (TextView) findViewById(R.id.wordsCounter);

		// Title input box
		this.titleInpView = (EditText) findViewById(R.id.titleInp);
		// Registered before the existing title is applied below, so that setText fires this
		// watcher and the counter and save-button visibility reflect the loaded title.
		this.titleInpView.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Works on the trimmed field text, so whitespace alone keeps the save button
				// hidden and is not counted.
				String sText = EditTourismTitleActivity.this.titleInpView
						.getText().toString().trim();
				if (Utils.isNullOrEmpty(sText)) {
					EditTourismTitleActivity.this.saveBtnView
							.setVisibility(View.GONE);
				} else {
					EditTourismTitleActivity.this.saveBtnView
							.setVisibility(View.VISIBLE);
				}
				// Remaining characters are the max_title_len value minus the trimmed length; with
				// a limit of 60 and a 25-character title, "@" becomes 35. A title past the limit
				// shows a negative value.
				int maxLen = Utils.toIntValue(getResources().getString(
						R.string.max_title_len));
				// Words counter
				EditTourismTitleActivity.this.wordsCounterView.setText(getResources()
						.getString(R.string.edit_words_left_tip).replace("@",
								(maxLen - sText.length()) + ""));

			}
		});
		// Place holder
		if (Utils.isNullOrEmpty(this.productTitle)) {
			// When there is no current title, the hint's "@" is replaced by the text for the group
			// id parsed as an int.
			int index = Utils.toIntValue(this.groupId);
			String groupInEnglishName = Utils
					.getTourismGroupText(index);
			this.titleInpView.setHint(this.titleInpView
					.getHint()
					.toString()
					.replace("@",
							groupInEnglishName));
		} else {
			this.titleInpView.setText(this.productTitle);
		}
		
		// Edit tip icon
		this.editTipView = (ImageView) findViewById(R.id.editTip);
		this.editTipView.setOnClickListener(this.activityListener);
		
		// Handler
		this.postHandler = new MessageHandler() {
			// Processes the save result. LesConst.YES in what is success. Otherwise a non-empty
			// ERROR_500 value picks the saving-failed toast, and any other failure picks the
			// connection-not-available toast. An exception during handling also shows
			// saving-failed.
			public void handleMessage(Message msg) {
				try {
					EditTourismTitleActivity.this.loadingDialog.cancel();
					if (msg.what == LesConst.YES) {
						Toast toast = Toast.makeText(EditTourismTitleActivity.this, getResources()
								.getString(R.string.saved),
								Toast.LENGTH_SHORT);
						toast.show();
						// Complete Tourism
						Bundle data = new Bundle();
						data.putString("product_id", EditTourismTitleActivity.this.productId);
						Intent intent = new Intent(EditTourismTitleActivity.this,
								CompleteTourismActivity.class);
						intent.putExtras(data);
						// Only the product id goes to the completion screen.
						startActivity(intent);
					} else {
						// Server error
						if (!Utils.isNullOrEmpty(msg.getData().getString(
								LesConst.ERROR_500))) {
							Toast toast = Toast.makeText(EditTourismTitleActivity.this, getResources()
									.getString(R.string.saving_failed),
									Toast.LENGTH_SHORT);
							toast.show();
							return;
						}
						Toast toast = Toast.makeText(EditTourismTitleActivity.this,
								LesConst.CONN_NOT_AVAILABLE,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					Toast toast = Toast.makeText(EditTourismTitleActivity.this, getResources()
							.getString(R.string.saving_failed),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};

	}


	/**
	 * Save title.
	 */
	
	private void save() {

		String title = this.titleInpView.getText().toString().trim();

		// A blank title is stopped here with a prompt that names the product's group, so no
		// request is made.
		if (title.equals("")) {
			int index = Utils.toIntValue(this.groupId);
			String groupInEnglishName = Utils
					.getTourismGroupText(index);
			Toast toast = Toast
					.makeText(
							EditTourismTitleActivity.this,
							getResources().getString(
									R.string.complete_title_tip).replace(
									"@", groupInEnglishName),
							Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// Save title
		try {
			// The network call stays off the UI thread and reports back only through the Message
			// posted to postHandler, which closes the dialog created below.
			new Thread() {
				public void run() {
					SaveTourismTitleWS ws = new SaveTourismTitleWS();
					String response = ws.request(context, productId, title);

					Message msg = new Message();
					MsgWrapper.wrap(response, msg);
					EditTourismTitleActivity.this.postHandler.sendMessage(msg);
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
		// Dispatches on view id between the back box and the save button; other ids are ignored.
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

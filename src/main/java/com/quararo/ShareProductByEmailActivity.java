/*
 * Reads product_id, title and text from the starting intent, shows the title and puts the text in
 * the editable field, and on send checks the address and hands a mailto intent to the system
 * chooser. The click listener reads productId and title, which onCreate sets, and it reads the two
 * fields that onCreate looks up. The screen finishes as soon as the chooser is started.
 */
package com.quararo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.Utils;

/**
 * Shares a listing by e-mail. TourismActivityBase's share panel passes product_id, title and
 * text; the user gives an address (and may edit the text), and the mail goes out through the
 * device's e-mail app, with the listing's link as on the other share channels.
 */
public class ShareProductByEmailActivity extends ActivityBase {

	private String productId;
	private String title;

	private EditText emailView;
	private EditText descView;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.sendBtn == v.getId()) {
				// An empty address only moves focus back to the field and shows no message, while
				// a malformed one also shows the invalid-address toast.
				String email = emailView.getText().toString().trim();
				if (Utils.isNullOrEmpty(email)) {
					emailView.requestFocus();
					return;
				}
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					Toast.makeText(ShareProductByEmailActivity.this, LesConst.EMAIL_NOT_VALID, Toast.LENGTH_SHORT).show();
					emailView.requestFocus();
					return;
				}
				String desc = descView.getText().toString().trim();
				// The link is WEBSITE_ROOT followed by tourism/ and the id, so product_id 42 gives
				// WEBSITE_ROOT + "tourism/42".
				String link = LesConst.WEBSITE_ROOT + "tourism/" + productId;

				// The address goes into the mailto URI, percent-encoded by Uri.encode, and also
				// into EXTRA_EMAIL, so a mail app that reads either one gets it.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(email)));
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
				intent.putExtra(Intent.EXTRA_SUBJECT, title);
				// A non-empty text is followed by a line break, then the title, a space and the
				// link. With empty text and title Tour, the body is just "Tour " and the link.
				intent.putExtra(Intent.EXTRA_TEXT, (Utils.isNullOrEmpty(desc) ? "" : desc + "\n") + title + " " + link);
				startActivity(Intent.createChooser(intent, "发送邮件"));
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_product_by_email);

		Intent intent = getIntent();
		// Stays null when there is no intent, and setText(null) then leaves the field empty.
		String text = null;
		if (intent != null) {
			productId = intent.getStringExtra("product_id");
			title = intent.getStringExtra("title");
			text = intent.getStringExtra("text");
		}

		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		TextView itemTitleView = (TextView) findViewById(R.id.itemTitle);
		itemTitleView.setText(title);
		emailView = (EditText) findViewById(R.id.email);
		descView = (EditText) findViewById(R.id.desc);
		descView.setText(text);
		Button sendBtnView = (Button) findViewById(R.id.sendBtn);
		sendBtnView.setOnClickListener(activityListener);
	}
}

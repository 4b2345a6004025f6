/*
 * Lets the user report an item. `item_id` and `type` come from the intent, and the typed reason is
 * checked for emptiness and length, filtered, and sent with them through `FlagWS` on a background
 * thread. `postHandler` handles the reply: on success it shows the posted toast and goes back, and
 * on failure it shows the text stored under `LesConst.SUBMIT`.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.product.FlagWS;

public class FlagActivity extends ActivityBase {

	private final Context context = this;
	private ImageView backBtnView;
	private Button submitView;
	private EditText flagDescView;
	private String itemId;
	private Handler postHandler;
	private String type;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flag);
		Intent intent = this.getIntent();
		if (intent != null) {
			itemId = Utils.toStringValue(intent.getStringExtra("item_id"), null);
			type = Utils.toStringValue(intent.getStringExtra("type"), null);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);

		flagDescView = (EditText) findViewById(R.id.flagDesc);

		postHandler = new MessageHandler() {

			public void handleMessage(android.os.Message message) {
				try {
					if (message.what == LesConst.YES) {
						Toast.makeText(FlagActivity.this, LesConst.DATA_POSTED, Toast.LENGTH_SHORT).show();
						back();
					} else {
						// Failure text here is read from the `LesConst.SUBMIT` key, not
						// `ERROR_500` as in the password screens, and there is no
						// connection-message fallback.
						String error = message.getData().getString(LesConst.SUBMIT);
						Toast.makeText(FlagActivity.this, error, Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					Toast.makeText(FlagActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submit == v.getId()) {
				submitData();
			}
		}
	};

	private void submitData() {
		String flagDesc = flagDescView.getText().toString();

		// The reason is not trimmed, so text of only spaces passes this check.
		if (Utils.isNullOrEmpty(flagDesc)) {
			Toast.makeText(FlagActivity.this, "请输入举报理由", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
			return;
		}
		// Length is counted on the raw text before filtering: 2000 chars are accepted and 2001 are
		// rejected.
		if(flagDesc.length()>2000){
			Toast.makeText(FlagActivity.this, "举报理由最多2000 字符", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
			return;
		}
		// Filtering happens after the length check, with "" as the second argument. The result is
		// what gets sent, and it is `final` so the thread can capture it.
		final String detailTemp = Utils.filterText(flagDesc, "");

		new Thread() {
			public void run() {
				FlagWS ws = new FlagWS();
				String result = ws.request(context, itemId, type, detailTemp);
				android.os.Message message = new android.os.Message();
				MsgWrapper.wrap(result, message);
				postHandler.sendMessage(message);
			}
		}.start();

	}
}

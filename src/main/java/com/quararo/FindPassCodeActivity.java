/*
 * Second step of recovery. It receives `user_name` from the intent, lets the user type the mailed
 * code, and sends the name and code through `FindPassCodeWS` on a background thread. The reply
 * reaches `postHandler`, which opens `FindPassResetActivity` on success and otherwise shows a
 * toast. `submittedCode` is written by `submitCode()` before the thread starts and read by the
 * handler, which links each reply to the code that was sent.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.FindPassCodeWS;

public class FindPassCodeActivity extends ActivityBase {

	private final Context context = this;
	private Button submitBtnView;
	private EditText codeInpView;
	/**
	 * Read from the `user_name` extra through `Utils.toStringValue` with `null` as the fallback,
	 * and sent unchanged with every code submission.
	 */
	private String userName;
	private RelativeLayout backBtnBoxView;
	private Handler postHandler;
	/**
	 * Overwritten by each submission, so if the user submits twice before a reply, the handler
	 * passes on the newer code.
	 */
	private String submittedCode;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_code);
		Intent intent = this.getIntent();
		if(intent!=null){
			userName = Utils.toStringValue(intent.getStringExtra("user_name"), null);
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		submitBtnView = (Button) findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);
		
		codeInpView = (EditText) findViewById(R.id.codeInp);
		postHandler = new MessageHandler() {

			public void handleMessage(android.os.Message message) {
				try {
					if (message.what == LesConst.YES) {
						// The code is the one that was submitted for verification. It is
						// passed on with the user name under the keys FindPassResetActivity reads,
						// "code" and "user_name".
						String code = submittedCode;
						Bundle bundle = new Bundle();
						bundle.putString("code", code);
						bundle.putString("user_name", userName);
						Intent intent = new Intent(FindPassCodeActivity.this, FindPassResetActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						String error = message.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error)) {
							Toast.makeText(FindPassCodeActivity.this, error, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPassCodeActivity.this, LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// An exception while building or starting the next screen is reported as a
					// failed post rather than propagating.
					Toast.makeText(FindPassCodeActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}


	
	/**
	 * One listener serves both buttons and dispatches on view id. Clicks from any other view are
	 * ignored.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
				submitCode();
			} 
		}
	};
	

	private void submitCode() {
		final String code = codeInpView.getText().toString().trim();
		// The code is trimmed first, so input of only spaces gets the prompt toast and no request
		// is made.
		if (Utils.isNullOrEmpty(code)) {
			Toast.makeText(this, "请输入验证码",Toast.LENGTH_SHORT).show();
			return;
		}
		submittedCode = code;
		try {

			new Thread() {
				public void run() {
					FindPassCodeWS ws = new FindPassCodeWS();
					// Runs off the UI thread. `code` is the `final` local captured here, and it
					// equals `submittedCode` at the moment the thread starts.
					String resultJson = ws.request(context, userName, code);
					android.os.Message message = new android.os.Message();
					MsgWrapper.wrap(resultJson, message);
					postHandler.sendMessage(message);
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

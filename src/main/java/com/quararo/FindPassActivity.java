/*
 * Drives the first step of password recovery. The user enters a user name, `forgot()` sends it
 * through `FindPassWS` on a background thread, and the reply comes back as a `Message` to
 * `popUpForgotHandler`, which updates the views. While a request is pending, the send button reads
 * "sending" and a cancel box is shown; the handler restores both whatever the outcome. On success
 * the send button is hidden and the success box appears, and clicking that box opens
 * `FindPassCodeActivity` with the trimmed user name.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.webservice.endpoint.FindPassWS;

/**
 * 忘记密码
 */
public class FindPassActivity extends ActivityBase {
	
	private final Context context = this;
	/**
	 * Assigned in `onCreate` before the send listener is attached, so the worker thread started by
	 * `forgot()` finds it set.
	 */
	private Handler popUpForgotHandler;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass);
		popUpForgotHandler = new MessageHandler(){
			
			// Runs once per reply from `forgot()`. It first resets the button label and hides the
			// cancel box, so the form is ready to send again after either outcome.
			public void handleMessage(android.os.Message message){
				try {
					Button sendEmailView = (Button) findViewById(R.id.sendEmail);
					sendEmailView.setText("发送电子邮件");
					FrameLayout cancelBoxView = (FrameLayout) findViewById(R.id.cancelBox);
					cancelBoxView.setVisibility(View.GONE);
					// Any `what` other than `LesConst.YES` takes the error branch. That branch
					// shows the server text stored under `LesConst.ERROR_500` when it is
					// non-empty, and the connection message otherwise.
					if (message.what == LesConst.YES) {
						Toast.makeText(FindPassActivity.this, getResources().getString(R.string.sended),
								Toast.LENGTH_SHORT).show();
						sendEmailView.setVisibility(View.GONE);
						FrameLayout successBoxView = (FrameLayout) findViewById(R.id.successBox);
						successBoxView.setVisibility(View.VISIBLE);
					} else {
						String error = message.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error)) {
							Toast.makeText(FindPassActivity.this, error, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPassActivity.this, LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					// Any exception while updating the views ends here as a generic send-failed
					// toast instead of propagating.
					Toast.makeText(FindPassActivity.this, "很抱歉，发送失败！", Toast.LENGTH_SHORT).show();
				}

			}
		};
		RelativeLayout backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The back box returns to `LoginByEmailActivity` and then finishes, while the
				// close icon below only finishes this screen.
				Intent intent = new Intent(FindPassActivity.this, LoginByEmailActivity.class);
				startActivity(intent);
				FindPassActivity.this.finish();
			}
		});
		ImageView closeBtnView = (ImageView) findViewById(R.id.closeForgotBtn);
		closeBtnView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FindPassActivity.this.finish();
			}
		});
		final EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		final Button sendEmailView = (Button) findViewById(R.id.sendEmail);
		final FrameLayout cancelBoxView = (FrameLayout) findViewById(R.id.cancelBox);
		// Both boxes start hidden. Only the send click shows the cancel box, and only a successful
		// reply shows the success box.
		cancelBoxView.setVisibility(View.GONE);
		FrameLayout successBoxView = (FrameLayout) findViewById(R.id.successBox);
		successBoxView.setVisibility(View.GONE);
		// The success box leads on to entering the mailed code
		successBoxView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FindPassActivity.this, FindPassCodeActivity.class);
				// The field is read at click time, so if the name was edited after sending, the
				// edited text is what gets passed on.
				intent.putExtra("user_name", userNameInpView.getText().toString().trim());
				startActivity(intent);
			}
		});
		sendEmailView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String userName = userNameInpView.getText().toString().trim();
				// A name of only spaces trims to "" and counts as empty, so nothing is sent and
				// focus returns to the field.
				if (Utils.isNullOrEmpty(userName)) {
					userNameInpView.requestFocus();
					return;
				}
				forgot(userName);
				sendEmailView.setText("发送中...");
				cancelBoxView.setVisibility(View.VISIBLE);
				// Cancel only resets the label and hides the box. The started thread keeps
				// running, and its reply still reaches `popUpForgotHandler`.
				cancelBoxView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						sendEmailView.setText("发送电子邮件");
						cancelBoxView.setVisibility(View.GONE);
					}
				});
			}
		});
		fitFullScreen(getWindow());
	}

	

	
	/**
	 * Takes the user name as `email`. It calls `FindPassWS.request` with the activity context off
	 * the UI thread, lets `MsgWrapper` fill a new `Message` from the JSON result, and posts that
	 * message to `popUpForgotHandler`.
	 */
	private void forgot(final String email) {
		try {

			new Thread() {
				public void run() {
					FindPassWS ws = new FindPassWS();
					String resultJson = ws.request(context, email);
					android.os.Message message = new android.os.Message();
					MsgWrapper.wrap(resultJson, message);
					popUpForgotHandler.sendMessage(message);
				}
			}.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

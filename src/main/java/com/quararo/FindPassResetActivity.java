/*
 * Final step of recovery. It takes `code` and `user_name` from the intent and checks the new
 * password and its confirmation locally. It then sends code, name and both passwords through
 * `FindPassResetWS` on a background thread. `postHandler` turns the reply into a toast: the reset
 * message on success, otherwise the server error text or the connection message. The screen stays
 * open after a reply, and leaving it goes through the back box.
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
import com.quararo.util.Validator;
import com.quararo.webservice.endpoint.FindPassResetWS;

public class FindPassResetActivity extends ActivityBase {

	private final Context context = this;
	private Button submitBtnView;
	private EditText newPassInpView;
	private EditText newPassInpConfirmView;
	private String userName;
	private String code;
	private RelativeLayout backBtnBoxView;
	private Handler postHandler;

	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pass_reset);
		Intent intent = this.getIntent();
		if(intent!=null){
			// These keys match the ones `FindPassCodeActivity` puts in its bundle.
			code = Utils.toStringValue(intent.getStringExtra("code"), null);
			userName = Utils.toStringValue(intent.getStringExtra("user_name"), null);
		}
		
		backBtnBoxView = (RelativeLayout) findViewById(R.id.backBtnBox);
		backBtnBoxView.setOnClickListener(activityListener);
		
		submitBtnView = (Button) findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);
		
		newPassInpView = (EditText) findViewById(R.id.newPassInp);
		newPassInpConfirmView = (EditText) findViewById(R.id.newPassInpConfirm);
		
		postHandler = new MessageHandler() {

			public void handleMessage(android.os.Message message) {
				try {
					// Success only shows a toast; no navigation follows.
					if (message.what == LesConst.YES) {
						Toast.makeText(FindPassResetActivity.this, LesConst.PASS_RESETED, Toast.LENGTH_SHORT).show();
					} else {
						String error = message.getData().getString(LesConst.ERROR_500);
						if (!Utils.isNullOrEmpty(error)) {
							Toast.makeText(FindPassResetActivity.this, error, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(FindPassResetActivity.this, LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					Toast.makeText(FindPassResetActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtnBox == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
                resetPass();
			} 
		}
	};
	
	private void resetPass(){
		// Unlike the user name and code, the passwords are not trimmed, so spaces count as part of
		// the password and reach `Validator` as typed.
		final String newPass = newPassInpView.getText().toString();
        final String newPassConfirm = newPassInpConfirmView.getText().toString();
        // The checks run in a fixed order (empty, then `Validator.validatePassword`, then
        // equality), and each failure returns with its own toast. For example, "secret1" with
        // confirmation "secret2" that the validator accepts still stops at the equality check, and
        // nothing is sent.
        if(newPass!=null && newPass.equals("")){
        	Toast.makeText(FindPassResetActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
        	return;
        }
		if(!Validator.validatePassword(newPass)){
			Toast.makeText(FindPassResetActivity.this, "密码必须5-15位的数字、字母或'_'组合", Toast.LENGTH_SHORT).show();
			return ;
		}
		if(!newPass.equals(newPassConfirm)){
			Toast.makeText(FindPassResetActivity.this, "两次密码输入不一致！", Toast.LENGTH_SHORT).show();
			return ;
		}
		
		try {

			new Thread() {
				public void run() {
					FindPassResetWS ws = new FindPassResetWS();
					// Both fields are sent even though they were just checked to be equal, and the
					// request runs off the UI thread.
					String resultJson = ws.request(context, code, userName, newPass,newPassConfirm);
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

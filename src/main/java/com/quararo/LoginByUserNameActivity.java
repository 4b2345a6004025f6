/*
 * Runs a username-and-password sign-in screen. The login button trims both fields and hands them
 * to login, which checks the password format and then calls LoginWS on a background thread. The
 * reply is wrapped into a Message and posted to popUpLoginHandler. On success the handler stores
 * the user in the shared AppConst.userState and opens TabMainActivity; on failure it shows a
 * toast. Text watchers show a mask view over submit while either field is blank.
 */
package com.quararo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.util.Validator;
import com.quararo.webservice.endpoint.LoginWS;

public class LoginByUserNameActivity extends ActivityBase {
	
	/**
	 * Set in onCreate; the worker thread in login posts its result here, so login must only run
	 * after onCreate has assigned it.
	 */
	private Handler popUpLoginHandler;
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_by_username_panel);
		
		popUpLoginHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// msg.what is filled in by MsgWrapper.wrap from the server reply, and
					// LesConst.YES marks a successful sign-in.
					if (msg.what == LesConst.YES) {
						Toast toast = Toast.makeText(LoginByUserNameActivity.this,
								LoginByUserNameActivity.this.getResources().getString(R.string.login_congras),
								Toast.LENGTH_SHORT);
						toast.show();
						Bundle bdl = msg.getData();
						// userId, userName, userPhoto, hasUPhoto, userPhone
						long uid = Utils.toLongValue(bdl.getString("uid"), 0);
						String uname = bdl.getString("uname");
						String uphoto = bdl.getString("uphoto");
						int hasuphoto = Utils.toIntValue(bdl.getString("hasuphoto"));
						String uphone = bdl.getString("uphone");
						// The user is recorded in the shared static state before TabMainActivity
						// starts, so the next screen already sees the logged-in user.
						AppConst.userState.setLoggedIn(true, uid, uname, uphoto, hasuphoto, uphone);

						silentLogin();
			    		Intent i = new Intent(LoginByUserNameActivity.this, TabMainActivity.class);
			    		startActivity(i);
			    		finish();
					} else {
			    		// A failed reply may carry its own error text under LesConst.SIGNIN; when
			    		// that is null or empty, the generic connection message is shown instead.
			    		String errMsg = msg.getData().getString(LesConst.SIGNIN);
			    		if (! Utils.isNullOrEmpty(errMsg)) {
			    			Toast.makeText(LoginByUserNameActivity.this, errMsg, Toast.LENGTH_SHORT).show();
			    		} else {
			    			Toast.makeText(LoginByUserNameActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
			    		}
					}
				} catch (Exception e) {
					// Any exception thrown while handling the reply ends in this fixed toast
					// instead of escaping the handler.
					Toast.makeText(LoginByUserNameActivity.this, "很抱歉，登录失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		RelativeLayout backBtnBox =(RelativeLayout)findViewById(R.id.backBtnBox);
		backBtnBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back explicitly reopens LoginActivity, while the close button below only
				// finishes this screen.
				Intent i = new Intent(LoginByUserNameActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		
		ImageView closeLoginEmailBtn = (ImageView) findViewById(R.id.closeLoginEmailBtn);
		closeLoginEmailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		final EditText userNameInpView = (EditText) findViewById(R.id.userNameInp);
		final EditText passInpView = (EditText) findViewById(R.id.passInp);
		final TextView submitBtnMaskView = (TextView) findViewById(R.id.submitBtnMask);
		
		TextView loginBtn = (TextView)findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String uname = userNameInpView.getText().toString().trim();
				String userPass = passInpView.getText().toString().trim();
				login(uname, userPass);
			}
		});
		
		// Each field gets its own watcher, but every watcher rechecks both fields, so editing
		// either one updates the mask.
		EditText[] checkInputs = {userNameInpView, passInpView}; 
		
		for (int i = 0, m = checkInputs.length; i < m; i++) {
			checkInputs[i].addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String uname = userNameInpView.getText().toString().trim();
					String userPass = passInpView.getText().toString().trim();
					// For example, "bob" with an empty password shows the mask, and "bob" with
					// "x1" hides it; whitespace-only input counts as empty because of the trim.
					if (Utils.isNullOrEmpty(uname) || Utils.isNullOrEmpty(userPass)) {
						submitBtnMaskView.setVisibility(View.VISIBLE);
					} else {
						submitBtnMaskView.setVisibility(View.GONE);
					}
				}
				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		
		TextView forgot = (TextView)findViewById(R.id.forgot);
		forgot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginByUserNameActivity.this, FindPassActivity.class);
				startActivity(i);
				finish();
			}
		});
		
		fitFullScreen(getWindow());
	}

	// submit Login request
	private void login(final String uname, String userPass) {
		// A password that fails the local format check gets the same toast as wrong credentials
		// and sends no request.
		if (!Validator.validatePassword(userPass)) {
			Toast.makeText(LoginByUserNameActivity.this, "用户名/邮箱或密码错误", Toast.LENGTH_SHORT).show();
			return;
		}

		try {
			// Copied into a final local so the anonymous Thread can capture it.
			final String finUserPass = userPass;
			new Thread() {
				public void run() {
					// send request
					String result = new LoginWS().request(uname, finUserPass);
					// parse result
					Message msg = new Message();
					MsgWrapper.wrap(result, msg);
					if (msg.what == LesConst.YES) {
						Utils.saveFile(LoginByUserNameActivity.this, "log_ui.pntar.ini", Utils.encodeUTF8(uname) + LesConst.OBJECT_SP + Utils.encodeUTF8(finUserPass));
					}
					// Sent on both success and failure, so the handler always reports an outcome.
					popUpLoginHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}

/*
 * Lets a user register with a user name and password, optionally linked to a social platform
 * account whose nickname, platform type, open id and extra info arrive as intent extras. onCreate
 * reads those extras, binds the views to one click listener and builds postHandler. A submit click
 * runs signUp, which checks the input and calls SignUpByUserNameWS on a worker thread. The worker
 * wraps the response in a Message and posts it to postHandler. On success the handler raises a
 * per-device registration counter in uname.user.ini, logs in silently and opens TabMainActivity;
 * otherwise it shows the server's field errors. signUp reads the same counter and stops at five.
 */
package com.quararo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quararo.activity.base.ActivityBase;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;
import com.quararo.util.Validator;
import com.quararo.webservice.endpoint.SignUpByUserNameWS;

public class SignUpByUserNameActivity extends ActivityBase {

	/**
	 * Held as the activity itself so the worker thread in signUp can pass it to the web service
	 * and to Utils.saveFile.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	private Button submitBtn;
	private Button weixinBtnView;
	private ImageView qqBtnView;
	private ImageView weiboBtnView;
	private EditText nickNameInpView;
	private EditText passInpView;
	private TextView termsLinkView;
	private TextView privacyLinkView;
	private Button loginBtnView;

	private Handler postHandler;

	/**
	 * Prefilled into the nickname field; it defaults to empty so setText gets text even without
	 * the extra.
	 */
	private String nicknameParam = "";

	/**
	 * The social platform fields default to null when the intent lacks them and are passed
	 * unchanged to SignUpByUserNameWS.
	 */
	private String openId = null;
	private String snsType = null;
	private String additionalInfo = null;

	private String apiShareTitle = "二手集，你的闲置交易好帮手";
	private String apiShareMsg = "二手集是一个闲置物品交易市场，买卖闲置就上二手集。扫描二维码免费下载安装二手集APP，开始美妙的淘宝之旅。";

	private boolean respValid = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_username_signup);

		Intent intent = getIntent();
		if (intent != null) {
			// 获取昵称
			nicknameParam = Utils.toStringValue(intent.getStringExtra("nickname"), "");
			// 获取平台类型
			snsType = Utils.toStringValue(intent.getStringExtra("sns_type"), null);
			// 获取平台唯一标识
			openId = Utils.toStringValue(intent.getStringExtra("open_id"), null);
			
			additionalInfo = Utils.toStringValue(intent.getStringExtra("additional_info"), null);
		}

		// 初始化组件
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(activityListener);
		weixinBtnView = (Button) findViewById(R.id.weixinBtn);
		weixinBtnView.setOnClickListener(activityListener);

		qqBtnView = (ImageView) findViewById(R.id.qqBtn);
		qqBtnView.setOnClickListener(activityListener);

		weiboBtnView = (ImageView) findViewById(R.id.weiboBtn);
		weiboBtnView.setOnClickListener(activityListener);

		nickNameInpView = (EditText) findViewById(R.id.nickNameInp);

		nickNameInpView.setText(nicknameParam);

		passInpView = (EditText) findViewById(R.id.passInp);

		termsLinkView = (TextView) findViewById(R.id.termsLink);
		termsLinkView.setOnClickListener(activityListener);
		privacyLinkView = (TextView) findViewById(R.id.privacyLink);
		privacyLinkView.setOnClickListener(activityListener);

		loginBtnView = (Button) findViewById(R.id.loginBtn);
		loginBtnView.setOnClickListener(activityListener);

		// 初始化更新数据处理器
		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {

				try {

					if (msg.what == LesConst.YES 
							) {

						
						// Adds one to the stored registration count, with a missing or unreadable
						// file counting as 0. For example, "2" becomes "3", and once the file
						// holds "5" signUp refuses further attempts.
						Utils.saveFile("uname.user.ini", "" + (1 + Utils.toIntValue(Utils.readTxtFile("uname.user.ini"), 0)));
						
						Toast.makeText(SignUpByUserNameActivity.this, getResources().getString(R.string.signup_congras), Toast.LENGTH_SHORT).show();

						silentLogin();

						Intent intent = new Intent(SignUpByUserNameActivity.this, TabMainActivity.class);
						startActivity(intent);

					} else {

						// Failure path: gathers the per-field messages the response carried under
						// LesConst.NICKNAME and LesConst.PASS, each with a leading space. If
						// neither is present, the failure is reported as a connection problem.
						StringBuffer error = new StringBuffer();
						String nicknameError = msg.getData().getString(LesConst.NICKNAME);
						if (!Utils.isNullOrEmpty(nicknameError)) {
							error.append(" ").append(nicknameError);
						}
						String passError = msg.getData().getString(LesConst.PASS);
						if (!Utils.isNullOrEmpty(passError)) {
							error.append(" ").append(passError);
						}
						if (!Utils.isNullOrEmpty(error.toString())) {
							Toast.makeText(SignUpByUserNameActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SignUpByUserNameActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {

					// Any exception while handling the result, including from the counter file or
					// silentLogin, ends in this generic failure toast.
					Toast.makeText(SignUpByUserNameActivity.this, "抱歉, 注册失败", Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Shared by every clickable view and dispatched on view id; a view whose id has no branch here
	 * does nothing when clicked.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (R.id.backBtn == v.getId()) {

				back();
			}

			else if (R.id.submitBtn == v.getId()) {

				// 提交注册数据
				signUp();
			}

			else if (R.id.termsLink == v.getId()) {

				// 服务条款
				Uri uri = Uri.parse(getResources().getString(R.string.terms_web_link));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

			else if (R.id.privacyLink == v.getId()) {

				// 网站政策
				Uri uri = Uri.parse(getResources().getString(R.string.privacy_web_link));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}

			else if (R.id.loginBtn == v.getId()) {

				Intent intent = new Intent(SignUpByUserNameActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * 提交注册数据
	 */
	private void signUp() {

		// Reads the count that postHandler writes after each successful registration; a missing or
		// non-numeric file counts as 0. A count of 5 or more blocks the request before any input
		// is checked.
		int regCount = Utils.toIntValue(Utils.readTxtFile("uname.user.ini"), 0);

		if (5 <= regCount) {

			Toast.makeText(SignUpByUserNameActivity.this, "一个手机号只能注册 5 个帐号", Toast.LENGTH_LONG).show();
			return;
		}

		// Every space is removed, not only the leading and trailing ones, so "a b " is submitted
		// as "ab"; the password is only trimmed.
		final String nickname = nickNameInpView.getText().toString().replace(" ", "");
		final String password = passInpView.getText().toString().trim();

		if (Utils.isNullOrEmpty(nickname)) {

			Toast.makeText(SignUpByUserNameActivity.this, "请填写用户名", Toast.LENGTH_LONG).show();
			nickNameInpView.requestFocus();
			return;
		} else {

			// Length is checked after spaces are removed, so exactly 30 characters passes and 31
			// is rejected.
			if (30 < nickname.length()) {

				Toast.makeText(SignUpByUserNameActivity.this, "用户名最长30字符", Toast.LENGTH_LONG).show();
				nickNameInpView.requestFocus();
				return;
			}
		}

		// 验证密码
		if (!Validator.validatePassword(password)) {

			Toast.makeText(SignUpByUserNameActivity.this, "密码必须为6-16位的数字、字母或'_'组合", Toast.LENGTH_LONG).show();
			passInpView.requestFocus();
			return;
		}

		try {

			// The web request runs off the UI thread, and its result comes back through
			// postHandler so the toasts and navigation happen in its handleMessage.
			new Thread() {

				@Override
				public void run() {
					// 验证注册
					String resp = new SignUpByUserNameWS().request(context, nickname, password, snsType, openId, additionalInfo);

					Message msg = new Message();
					MsgWrapper.wrap(resp, msg);
					// On success, the nickname and password are each passed through
					// Utils.encodeUTF8, joined by LesConst.OBJECT_SP and saved to
					// log_ui.pntar.ini. This happens before the message is sent, so the file is
					// already written when the handler runs.
					if (msg.what == LesConst.YES) {
						// 数据持久化
						Utils.saveFile(context, "log_ui.pntar.ini", Utils.encodeUTF8(nickname) + LesConst.OBJECT_SP + Utils.encodeUTF8(password));
					}
					postHandler.sendMessage(msg);
				};

			}.start();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}

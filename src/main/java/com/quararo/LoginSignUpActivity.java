package com.quararo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quararo.activity.base.ActivityBase;

/**
 * Login or sign up: the screen form of the panel of ActivityBase.popupLoginWindow(), on the same
 * layout. LoginActivity's and SignUpActivity's back open this screen again and finish themselves,
 * so this one finishes when it opens either of them.
 */
public class LoginSignUpActivity extends ActivityBase {

	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.closeLoginSignupBtn == v.getId()) {
				back();
			} else if (R.id.signupBtn == v.getId()) {
				//跳转至注册页
				Intent intent = new Intent(LoginSignUpActivity.this, SignUpActivity.class);
				startActivity(intent);
				finish();
			} else if (R.id.loginBtn == v.getId()) {
				//跳转至登录页
				Intent intent = new Intent(LoginSignUpActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_signup_panel);

		ImageView closeLoginSignupBtn = (ImageView) findViewById(R.id.closeLoginSignupBtn);
		closeLoginSignupBtn.setOnClickListener(activityListener);
		Button signupBtn = (Button) findViewById(R.id.signupBtn);
		signupBtn.setOnClickListener(activityListener);
		Button loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBtn.setOnClickListener(activityListener);
	}
}

// Stand-in for the QQ SDK's entry point: a phone with QQ whose user always agrees. login answers on
// the main thread with {"openid","access_token"} (the open id of the app id's QQAuth, a token derived
// from it and the scope) and makes the session valid; shareToQzone answers a done share ({}) on the
// main thread. onActivityResult has nothing to hand on, since the answers are already posted.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	private final QQAuth auth;
	private boolean loggedIn;

	private Tencent(QQAuth auth) {
		this.auth = auth;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(QQAuth.createInstance(appId, context));
	}

	public boolean isSessionValid() {
		return loggedIn;
	}

	public QQAuth getQQToken() {
		return auth;
	}

	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		try {
			values.put("openid", auth.getOpenId());
			values.put("access_token", Integer.toHexString((auth.getOpenId() + scope).hashCode()));
		} catch (JSONException e) {
		}
		loggedIn = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public void shareToQzone(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

// Stand-in for the QQ SDK's user-info call: answers at once (on the caller's thread) with
// {"nickname": "QQ user <open id>"}; callers read "nickname" and keep the whole JSON text.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private final QQAuth token;

	public UserInfo(Context context, QQAuth token) {
		this.token = token;
	}

	public void getUserInfo(IUiListener listener) {
		JSONObject values = new JSONObject();
		try {
			values.put("nickname", "QQ user " + token.getOpenId());
		} catch (JSONException e) {
		}
		listener.onComplete(values);
	}
}

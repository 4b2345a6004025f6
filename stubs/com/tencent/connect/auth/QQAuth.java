// Stand-in for the QQ SDK's app authorisation: stands for the one QQ user on this phone, whose open id
// is "qq" + the hex hash of the app id. getOpenId is there for the other QQ stand-ins.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final String openId;

	private QQAuth(String appId) {
		this.openId = "qq" + Integer.toHexString(String.valueOf(appId).hashCode());
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQAuth getQQToken() {
		return this;
	}

	public String getOpenId() {
		return openId;
	}
}

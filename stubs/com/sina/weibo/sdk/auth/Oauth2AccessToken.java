// Stand-in for the Weibo SDK's token: the one Weibo user of this phone, uid = 1000000000 + the app
// key's hash (numeric, as callers parse it), always valid. The constructor is for IWBAPI's stand-in.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

	private final String uid;

	public Oauth2AccessToken(AuthInfo authInfo) {
		String appKey = authInfo == null ? null : authInfo.appKey;
		this.uid = String.valueOf(1000000000L + (String.valueOf(appKey).hashCode() & 0x7fffffffL));
	}

	public boolean isSessionValid() {
		return true;
	}

	public String getUid() {
		return uid;
	}
}

// Stand-in for the Weibo SDK's app settings: keeps the app key, from which Oauth2AccessToken derives
// the Weibo user of this phone.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	final String appKey;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}
}

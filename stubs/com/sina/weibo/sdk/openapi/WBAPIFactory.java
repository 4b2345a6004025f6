// Stand-in for the Weibo SDK (not reachable here): a phone with Weibo whose user always agrees.
// authorize answers onComplete on the main thread with the token of the registered AuthInfo (see
// Oauth2AccessToken); authorizeCallback has nothing to hand on, since the answer is already posted.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class WBAPIFactory {

	public static IWBAPI createWBAPI(Context context) {
		return new IWBAPI() {
			private AuthInfo authInfo;

			@Override
			public void registerApp(Context context, AuthInfo authInfo) {
				this.authInfo = authInfo;
			}

			@Override
			public void authorize(final WbAuthListener listener) {
				final Oauth2AccessToken token = new Oauth2AccessToken(authInfo);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete(token);
					}
				});
			}

			@Override
			public void authorizeCallback(int requestCode, int resultCode, Intent data) {
			}
		};
	}
}

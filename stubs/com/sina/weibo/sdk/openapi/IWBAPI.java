// Stand-in for the Weibo SDK's API object. See WBAPIFactory for how it answers.
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAuthListener;

public interface IWBAPI {

	void registerApp(Context context, AuthInfo authInfo);

	void authorize(WbAuthListener listener);

	void authorizeCallback(int requestCode, int resultCode, Intent data);
}

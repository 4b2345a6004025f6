// Stand-in for the Weibo SDK's sign-in callback. The stand-in only ever calls onComplete.
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {

	void onComplete(Oauth2AccessToken token);

	void onError(UiError error);

	void onCancel();
}

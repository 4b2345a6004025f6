// Stand-in for the QQ SDK's callback interface. The QQ stand-ins answer onComplete with a JSONObject.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}

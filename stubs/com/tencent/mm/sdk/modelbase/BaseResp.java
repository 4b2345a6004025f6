// Stand-in for the WeChat SDK's response base type: the result code and the kind of request answered
// (1 sign-in, 2 share, 5 pay). See WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;

	public abstract int getType();
}

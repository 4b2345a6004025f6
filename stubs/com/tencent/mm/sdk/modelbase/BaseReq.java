// Stand-in for the WeChat SDK's request base type (the SDK is not reachable here). See WXAPIFactory.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

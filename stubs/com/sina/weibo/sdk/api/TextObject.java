// Stand-in for the Weibo SDK's text share object (the SDK is not reachable here).
package com.sina.weibo.sdk.api;

public class TextObject {

	public String text;
}

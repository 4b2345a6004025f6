// Stand-in for the Weibo SDK's error object. The Weibo stand-ins never fail, so none is ever made.
package com.sina.weibo.sdk.common;

public class UiError {
}

// Stand-in for the QQ SDK's error object (the SDK is not reachable here). The QQ stand-ins never fail,
// so none is ever made.
package com.tencent.tauth;

public class UiError {
}

// Stand-in for the Alipay SDK (not reachable here): a billing stand-in that never pays. pay returns at
// once with resultStatus 6001 (cancelled); the app's callers then ask their web service whether the
// payment went through. Only tests may set answerPaid (then resultStatus 9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** For tests only: when true, pay answers as paid. Nothing in the app sets it. */
	public static boolean answerPaid = false;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + (answerPaid ? "9000" : "6001") + "};memo={};result={}";
	}
}

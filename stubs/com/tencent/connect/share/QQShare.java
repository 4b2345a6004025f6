// Stand-in for the QQ SDK's share: shareToQQ answers a done share ({}) on the main thread (callers
// call it from worker threads and show toasts in the listener).
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

public class QQShare {

	public QQShare(Context context, QQAuth token) {
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(new JSONObject());
			}
		});
	}
}

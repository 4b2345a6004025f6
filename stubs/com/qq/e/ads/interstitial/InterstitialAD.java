// Stand-in for the ad SDK's interstitial ad: shows nothing. loadAD never delivers an ad; it answers
// the listener with onNoAD at once, and showAsPopupWindow has nothing to show.
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {

	private AbstractInterstitialADListener listener;

	public InterstitialAD(Activity activity, String appId, String posId) {
	}

	public void setADListener(AbstractInterstitialADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener != null) {
			listener.onNoAD(0);
		}
	}

	public void showAsPopupWindow() {
	}
}

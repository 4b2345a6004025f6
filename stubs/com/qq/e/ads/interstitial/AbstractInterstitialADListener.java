// Stand-in for the ad SDK's interstitial listener. The stand-in InterstitialAD only ever calls onNoAD.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceive();
}

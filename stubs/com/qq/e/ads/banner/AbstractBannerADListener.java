// Stand-in for the ad SDK's banner listener. The stand-in BannerView only ever calls onNoAD.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {

	public abstract void onNoAD(int errorCode);

	public abstract void onADReceiv();
}

// Stand-in for the ad SDK's banner: an empty view that shows nothing. loadAD never delivers an ad;
// it answers the listener with onNoAD at once.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

	private AbstractBannerADListener listener;

	public BannerView(Activity activity, ADSize size, String appId, String posId) {
		super(activity);
	}

	public void setRefresh(int seconds) {
	}

	public void setADListener(AbstractBannerADListener listener) {
		this.listener = listener;
	}

	public void loadAD() {
		if (listener != null) {
			listener.onNoAD(0);
		}
	}

	public void destroy() {
		listener = null;
	}
}

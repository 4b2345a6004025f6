// Stand-in for the ad SDK's banner size (no ad SDK is reachable here). Only the size the app asks for.
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}

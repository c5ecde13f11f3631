// Stand-in for the AppLovin SDK (no ad network here): display callbacks.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
	public void adDisplayed(AppLovinAd ad);

	public void adHidden(AppLovinAd ad);
}

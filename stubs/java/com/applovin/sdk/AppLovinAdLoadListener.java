// Stand-in for the AppLovin SDK (no ad network here): load callbacks.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
	public void adReceived(AppLovinAd ad);

	public void failedToReceiveAd(int errorCode);
}

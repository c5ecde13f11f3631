// Stand-in for the AppLovin SDK (no ad network here): the ad sizes.
package com.applovin.sdk;

public enum AppLovinAdSize {
	BANNER
}

// Stand-in for the AppLovin SDK (no ad network here): one loaded ad.
package com.applovin.sdk;

public interface AppLovinAd {
}

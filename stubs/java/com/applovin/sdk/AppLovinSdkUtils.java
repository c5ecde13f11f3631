// Stand-in for the AppLovin SDK (no ad network here): the SDK key goes nowhere.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
	public static void setPrefSdkKey(Context context, String key) {
	}
}

// Stand-in for the AppLovin SDK (no ad network here): keeps the SDK key in the app's preferences.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
	public static void setPrefSdkKey(Context context, String key) {
		context.getSharedPreferences("applovin", Context.MODE_PRIVATE).edit().putString("sdk_key", key).commit();
	}
}

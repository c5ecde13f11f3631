/*
 * Keeps an override package name in the private shared preferences file named "lorriria".
 * getPackageName returns the stored value, or the context's own package name when none is stored.
 * setPackageNameSeed builds a name from the real package name and a seed through AdUtil, then
 * stores it.
 */
package com.lorriria.tools.ad.Patch;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriria.tools.ad.AdUtil;

public final class AdPatch {

	public static final String PrefName = "lorriria";
	private static final String PrefKey = "package.name";

	public static String getPackageName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(AdPatch.PrefName, Context.MODE_PRIVATE);
		String package_name = settings.getString(AdPatch.PrefKey, null);
		// A missing key gives null, which falls back to the app's real package name.
		if (package_name == null) {
			package_name = context.getPackageName();
		}
		return package_name;
	}

	public static void setPackageName(Context context, String package_name) {
		SharedPreferences settings = context.getSharedPreferences(AdPatch.PrefName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(AdPatch.PrefKey, package_name);
		// commit writes synchronously, so a getPackageName call made right after sees the new
		// value.
		editor.commit();
	}

	public static void setPackageNameSeed(Context context, String seed) {
		String package_name = context.getPackageName();
		AdPatch.setPackageName(context, AdUtil.getAdPackageName(package_name, seed));
	}
}

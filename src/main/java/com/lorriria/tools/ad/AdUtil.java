package com.lorriria.tools.ad;

public class AdUtil {

    /**
     * The package name sent for ads: the app's package name with the seed as its last part.
     */
    public static String getAdPackageName(String package_name, String seed) {
        // "a.b" with seed "x" gives "a.b.x".
        return package_name + "." + seed;
    }
}

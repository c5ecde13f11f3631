/*
 * Fixed lookup from each AdLayout.AdSize to the JSON key naming that size's ads.
 */
package com.lorriria.tools.ad;

import java.util.HashMap;

final class AdSizeNameMap
        extends HashMap {

    AdSizeNameMap() {

        put(AdLayout.AdSize.Banner, "banner");
        put(AdLayout.AdSize.Rect, "rect");
    }
}

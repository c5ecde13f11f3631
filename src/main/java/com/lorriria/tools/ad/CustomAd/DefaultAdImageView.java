/*
 * Fallback image ad drawn from bundled classpath images. The Rect size uses one list and every
 * other size uses another. Each new instance takes the next image in its list, in a cycle, using
 * static indexes that all instances share. Taps do nothing.
 */
package com.lorriria.tools.ad.CustomAd;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DefaultAdImageView extends AdImageView {
	/**
	 * With one entry per list, every call returns that entry and the index goes back to 0.
	 */
	private static final String[] BannerList = { "/com/lorriria/tools/assets/defaultad/NoNetwork.jpg" };
	private static int banner_index = 0;
	private static final String[] RectList = { "/com/lorriria/tools/assets/defaultad/NetworkUnavailable.jpg" };
	private static int rect_index = 0;

	public DefaultAdImageView(Activity activity, com.lorriria.tools.ad.AdLayout.AdSize adSize, boolean frame) {
		super(activity, getDefaultAdImage(activity, adSize), false);
		setLink("http://ads.example/promo/?from=default-banner&utm_source=gametools&utm_medium=default-banner&utm_campaign=default%2Bbanner");

		/* Let the ad system know that we've received an ad. */
		adReceived();
	}

	/* Picks the next bundled image for the given size, cycling through the list. */
	private synchronized static Drawable getDefaultAdImage(Activity activity, com.lorriria.tools.ad.AdLayout.AdSize adSize) {
		// The method is static and synchronized, so threads building default ads cannot interleave
		// their updates to the shared indexes.
		String[] list;
		int index;
		if (adSize == com.lorriria.tools.ad.AdLayout.AdSize.Rect) {
			list = RectList;
			index = rect_index;
		} else {
			list = BannerList;
			index = banner_index;
		}
		int size = list.length;
		// Example: with index 0 and size 1, list[0] is taken, index becomes 1, equals size, and
		// resets to 0.
		String url = list[index++];

		if (index == size) {
			index = 0;
		}
		if (adSize == com.lorriria.tools.ad.AdLayout.AdSize.Rect) {
			rect_index = index;
		} else {
			banner_index = index;
		}

		// The path is absolute, so it resolves from the classpath root.
		return Drawable.createFromStream(activity.getClass().getResourceAsStream(url), url);
	}

	/**
	 * The empty body replaces AdImageView's handler, so no link opens and no presentScreen is
	 * sent.
	 */
	@Override
	public void onClick(View view) {
	}
}

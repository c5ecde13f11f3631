/*
 * Image ad that stores its click link, then schedules its receipt notice, which runs after the
 * constructor returns.
 */
package com.lorriria.tools.ad.CustomAd;

import android.app.Activity;
import android.graphics.drawable.Drawable;

public class CustomAdImageView extends AdImageView {

	public CustomAdImageView(Activity activity, Drawable drawable, String link, boolean frame) {
		super(activity, drawable, frame);
		setLink(link);
		// The notice is posted with a 1 ms delay, so a listener set right after construction still
		// receives it.
		adReceived();
	}

}

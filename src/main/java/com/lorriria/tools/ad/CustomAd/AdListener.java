package com.lorriria.tools.ad.CustomAd;

import android.widget.RelativeLayout;

/**
 * A view passes itself as the layout. Fail reaches a listener at most once, because the view clears
 * its listener after it.
 */
public interface AdListener {
	public void onFailedToReceiveAd(RelativeLayout layout);

	public void onPresentScreen(RelativeLayout layout);

	public void onReceiveAd(RelativeLayout layout);
}

// Stand-in for the old AdMob SDK: reports no fill, unless a test called setFill(true), then shows a plain placeholder.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private static boolean fill = false;

	private AdListener listener;

	public static void setFill(boolean on) {
		fill = on;
	}

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread, as the SDK did. */
	public void loadAd(AdRequest request) {
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (filled) {
					View ad = new View(getContext());
					ad.setBackgroundColor(0xff2e7d32);
					addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					listener.onReceiveAd(AdView.this);
				} else {
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		removeAllViews();
	}
}

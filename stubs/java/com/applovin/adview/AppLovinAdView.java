// Stand-in for the AppLovin SDK: reports no fill (code 204), unless a test called setFill(true), then shows a plain placeholder.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

public class AppLovinAdView extends FrameLayout {
	private static final int NO_FILL = 204;

	private static boolean fill = false;

	private AppLovinAdLoadListener listener;

	public static void setFill(boolean on) {
		fill = on;
	}

	public AppLovinAdView(AppLovinAdSize size, Activity activity) {
		super(activity);
	}

	public void setAdLoadListener(AppLovinAdLoadListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread, as the SDK did. */
	public void loadNextAd() {
		final boolean filled = fill;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null)
					return;
				if (filled) {
					View ad = new View(getContext());
					ad.setBackgroundColor(0xff1565c0);
					addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
					listener.adReceived(new AppLovinAd() {
					});
				} else {
					listener.failedToReceiveAd(NO_FILL);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
		removeAllViews();
	}
}

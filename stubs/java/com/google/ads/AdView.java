// Stand-in for the old AdMob SDK (no ad network here): every request reports no fill.
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private AdListener listener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread, as the SDK did. */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}

package com.lorriria.tools.ad.CustomAd;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.RelativeLayout;

//Super Class for AdImageView & CustomAdWebView
public abstract class AdViewBase extends RelativeLayout {
	/**
	 * This handler is bound to the thread that builds the view, so receipt callbacks run on that
	 * thread.
	 */
	private final Handler handler = new Handler();

	protected AdListener adListener = null;

	public AdViewBase(Context context) {
		super(context);
		this.setBackgroundColor(Color.WHITE);
	}

	/* Notify that we have successfully received an ad. */
	protected void adReceived() {
		// Posting defers onReceiveAd until after the calling constructor returns. This gives the
		// owner time to attach its listener first.
		handler.postDelayed(new AdReceivedNotifier(this), 1);
	}

	/* Clean up any resources for the Ad View. */
	public void destroy() {
		setAdListener(null);
		setOnTouchListener(null);
	}

	/* Notify that we have failed to receive an ad. */
	protected void failedToReceiveAd() {
		if (adListener != null) {
			adListener.onFailedToReceiveAd(this);
			// Clearing the listener makes failure a one-shot report.
			adListener = null;
		}
	}

	/* Notify that we are presenting a full screen view for an ad. */
	protected void presentScreen() {
		if (adListener != null) {
			adListener.onPresentScreen(this);
		}
	}

	/* Set the listener to be notified of Ad events. */
	public void setAdListener(AdListener listener) {
		adListener = listener;
	}
}

package com.lorriria.tools.ad.CustomAd;

final class AdReceivedNotifier implements Runnable {
	final AdViewBase view;

	AdReceivedNotifier(AdViewBase view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Delivers onReceiveAd at most once, then clears the listener so later posts do nothing.
		if (view.adListener != null) {
			view.adListener.onReceiveAd(view);
			view.adListener = null;
		}
	}

}

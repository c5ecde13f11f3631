package com.lorriria.tools.ad.CustomAd;

final class AdReceivedNotifier implements Runnable {
	final AdViewBase view;

	AdReceivedNotifier(AdViewBase view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// The listener stays, so a later click still reaches onPresentScreen; the adapter acts on
		// the first receipt only.
		if (view.adListener != null) {
			view.adListener.onReceiveAd(view);
		}
	}

}

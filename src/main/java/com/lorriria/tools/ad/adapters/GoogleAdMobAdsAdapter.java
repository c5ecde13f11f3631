/*
 * Builds an AdMob banner or rectangle view for the layout in handle and starts a request with this
 * adapter as the listener, so the SDK answers through onReceiveAd or onFailedToReceiveAd. Both
 * callbacks test and clear the inherited adLoading flag. On success the adapter logs an event,
 * posts a ViewAdRunnable to the layout's handler, updates the tick and schedules the next
 * rotation. On failure it rolls the layout over to its next ration. The layout and activity are
 * read through references whose get may return null, so each method returns early when either is
 * gone.
 */
package com.lorriria.tools.ad.adapters;

import android.app.Activity;
import android.content.Context;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.lorriria.tools.ad.AdConfig;
import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.AdLayout.ViewAdRunnable;
import com.lorriria.tools.ad.obj.Ration;

/**
 * Loads one AdMob ad per handle call, with the ration's key as the ad unit, and reports only the
 * first load outcome to the layout.
 */
public class GoogleAdMobAdsAdapter extends AdAdapter implements AdListener {
	private AdView adView;

	public GoogleAdMobAdsAdapter(AdLayout adLayout, Ration ration) {
		super(adLayout, ration);
	}

	@Override
	public void handle() {
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Activity activity = (Activity) adLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// A Rect layout gets IAB_MRECT; every other layout size gets BANNER.
		AdSize adSize = adLayout.adSize == AdLayout.AdSize.Rect ? AdSize.IAB_MRECT : AdSize.BANNER;
		adView = new AdView(activity, adSize, ration.key);
		// The listener is set before loadAd so that the first outcome already reaches this
		// adapter.
		adView.setAdListener(this);
		adView.loadAd(new AdRequest());
	}

	@Override
	public void onReceiveAd(Ad ad) {
		if (!adLoading) {
			return;
		}
		adLoading = false;

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "OnReceiveAd", ration.name, adLayout.getLabel());
		}

		adLayout.handler.post(new ViewAdRunnable(adLayout, adView));
		adLayout.updateTick();
		adLayout.rotateThreadedDelayed();
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		if (adView != null) {
			// The listener is detached before the adLoading check, so a failed view sends nothing
			// more even when this outcome is ignored.
			adView.setAdListener(null);
		}

		if (!adLoading) {
			return;
		}
		adLoading = false;

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		// Rollover happens whether or not a context is still there for the event log.
		adLayout.rollover();
		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "OnFailedToReceiveAd", ration.name, String.valueOf(error));
		}
	}

	/**
	 * Has no adLoading check, so every screen presentation is logged and counted as a click.
	 */
	@Override
	public void onPresentScreen(Ad ad) {
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "OnPresentScreen", ration.name, adLayout.getLabel());
		}
		adLayout.onAdClick();
	}

	@Override
	public void willDestroy() {
		// adView is still null when handle returned early, hence the check.
		super.willDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}

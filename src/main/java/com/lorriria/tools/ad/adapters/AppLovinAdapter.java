/*
 * Loads one AppLovin banner, using the ration key as the SDK key. The first load result settles
 * adLoading. A success posts the view to the layout's handler, updates the tick and schedules a
 * delayed rotation. A failure rolls the layout over. Either result first removes the load
 * listener. Display callbacks log events: a display counts as a click, and hiding logs how long
 * the ad was shown.
 */
package com.lorriria.tools.ad.adapters;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdkUtils;
import com.lorriria.tools.ad.AdConfig;
import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.AdLayout.ViewAdRunnable;
import com.lorriria.tools.ad.obj.Ration;

public class AppLovinAdapter extends AdAdapter implements AppLovinAdDisplayListener, AppLovinAdLoadListener {
	private AppLovinAdView adView;
	private long leaveTime = 0;
	/**
	 * The ad last accepted, used to drop a repeat delivery of the same object.
	 */
	private AppLovinAd mAppLovinAd = null;

	public AppLovinAdapter(AdLayout adLayout, Ration ration) {
		super(adLayout, ration);
	}

	/* AppLovin AdDisplayListener interface */
	@Override
	public void adDisplayed(AppLovinAd ad) {
		leaveTime = System.currentTimeMillis();
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout != null) {
			Context context = (Context) adLayout.activityReference.get();
			if (context != null && ration != null) {
				AdConfig.onAdEvent(context, "adDisplayed", ration.name, adLayout.getLabel());
			}
			// A display is reported to the layout as an ad click.
			adLayout.onAdClick();
		}
	}

	/* AppLovin AdDisplayListener interface */
	@Override
	public void adHidden(AppLovinAd ad) {
		// Example: displayed at 10000 ms and hidden at 25000 ms gives a duration of 15000.
		long duration = System.currentTimeMillis() - leaveTime;
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout != null) {
			Context context = (Context) adLayout.activityReference.get();
			if (context != null && ration != null) {
				AdConfig.onAdEvent(context, "adHidden", ration.name, adLayout.getLabel(), duration);
			}
		}
	}

	/* AppLovin AdLoadListener interface */
	@Override
	public void adReceived(AppLovinAd ad) {
		// A reference comparison; a repeat delivery returns before the listener is touched.
		if (mAppLovinAd == ad) {
			log("same ad");
			return;
		}
		log("success");
		if (adView != null) {
			// Removes the load listener so no further load results arrive.
			adView.setAdLoadListener(null);
		}

		if (!adLoading) {
			String logtag = logtag();
			return;
		}
		adLoading = false;
		mAppLovinAd = ad;

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "adReceived", ration.name, adLayout.getLabel());
		}

		// The view is attached through the layout's handler, not directly from this callback.
		adLayout.handler.post(new ViewAdRunnable(adLayout, adView));
		adLayout.updateTick();
		adLayout.rotateThreadedDelayed();
	}

	/* AppLovin AdLoadListener interface */
	@Override
	public void failedToReceiveAd(int reason) {
		log("failure (" + reason + ")");
		if (adView != null) {
			adView.setAdLoadListener(null);
		}

		if (!adLoading) {
			String logtag = logtag();
			return;
		}
		adLoading = false;

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		// The layout moves on before the event is logged; the event carries the reason code where
		// other events carry the label.
		adLayout.rollover();
		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "OnFailedToReceiveAd", ration.name, String.valueOf(reason));
		}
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

		AppLovinAdSize adSize = AppLovinAdSize.BANNER;
		AppLovinSdkUtils.setPrefSdkKey(activity, ration.key);
		adView = new AppLovinAdView(adSize, activity);

		adView.setAdLoadListener(this);
		// Results come back through adReceived or failedToReceiveAd.
		adView.loadNextAd();
	}

	protected void log(String message) {
		String logtag = logtag();
		String logmsg = "AppLovinAdapter " + message;
	}

	@Override
	public void willDestroy() {
		log("AdView will get destroyed");
		if (adView != null) {
			// The field is kept after destroy.
			adView.destroy();
		}
	}
}

/*
 * Shows an ad built from the manager's Custom record for this ration and size. The record selects
 * an image with a link, an HTML page, or the bundled default image. The chosen view reports back
 * through AdListener. The first receive or fail settles adLoading: a receive posts the view and
 * schedules rotation, while a fail rolls the layout over. Clicks come in as onPresentScreen.
 * handle builds a view at most once per adapter.
 */
package com.lorriria.tools.ad.adapters;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.lorriria.tools.ad.AdConfig;
import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.AdLayout.ViewAdRunnable;
import com.lorriria.tools.ad.CustomAd.AdListener;
import com.lorriria.tools.ad.CustomAd.AdViewBase;
import com.lorriria.tools.ad.CustomAd.CustomAdImageView;
import com.lorriria.tools.ad.CustomAd.CustomAdWebView;
import com.lorriria.tools.ad.CustomAd.DefaultAdImageView;
import com.lorriria.tools.ad.obj.Custom;
import com.lorriria.tools.ad.obj.Ration;

public class CustomAdapter extends AdAdapter implements AdListener {
	private AdViewBase mAdView = null;

	public CustomAdapter(AdLayout adLayout, Ration ration) {
		super(adLayout, ration);
	}

	@Override
	public void handle() {
		if (mAdView != null) {
			return;
		}

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Activity activity = (Activity) adLayout.activityReference.get();
		if (activity == null) {
			return;
		}

		// The result is stored on the layout, not on the adapter.
		adLayout.custom = adLayout.adManager.getCustom(ration, adLayout.adSize);

		Custom custom = adLayout.custom;
		if (custom == null) {
			// With no record, the layout rotates at once and adLoading stays true.
			adLayout.rotateThreadedNow();
		} else {
			// The image branch needs both image_url and link; otherwise an html_url selects the
			// web view, and with neither the default image is used.
			if (custom.image_url != null && custom.link != null) {
				/* present the ImageView */
				if (custom.image == null) {
					/*
					 * For some reason, this function was called, but the image
					 * we have is null.
					 */
					this.onFailedToReceiveAd(null);
					return;
				}

				mAdView = new CustomAdImageView(activity, custom.image, custom.link, custom.border);
			} else if (custom.html_url != null) {
				/* present the webview */
				mAdView = new CustomAdWebView(activity, custom.html_url, custom.border);
			} else {
				/* present the default ad */
				mAdView = new DefaultAdImageView(activity, adLayout.adSize, custom.border);
			}

			// Set after construction; views post their receipt notice to a handler, so it runs
			// after this assignment.
			mAdView.setAdListener(this);
		}
	}

	@Override
	public void onFailedToReceiveAd(RelativeLayout adViewLayout) {
		if (!adLoading) {
			String logtag = logtag();
			return;
		}
		adLoading = false;

		if (mAdView != null) {
			// Detaches from the view so its later callbacks do not reach this adapter.
			mAdView.setAdListener(null);
		}

		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		adLayout.rollover();
		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			// The failure event is logged with an empty label.
			AdConfig.onAdEvent(context, "OnFailedToReceiveAd", ration.name, "");
		}
	}

	@Override
	public void onPresentScreen(RelativeLayout adViewLayout) {
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		Context context = (Context) adLayout.activityReference.get();
		if (context != null && ration != null) {
			AdConfig.onAdEvent(context, "OnPresentScreen", ration.name, adLayout.getLabel());
		}
		// Each click on the view is reported to the layout; this path does not check adLoading.
		adLayout.onAdClick();
	}

	@Override
	public void onReceiveAd(RelativeLayout adViewLayout) {
		if (!adLoading) {
			String logtag = logtag();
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

		// Posts the view for display, updates the tick, then schedules the next rotation.
		adLayout.handler.post(new ViewAdRunnable(adLayout, mAdView));
		adLayout.updateTick();
		adLayout.rotateThreadedDelayed();
	}

	@Override
	public void willDestroy() {
		super.willDestroy();
		if (mAdView != null) {
			// destroy releases the view's resources, and the reference is dropped so the view is
			// never reused.
			mAdView.destroy();
			mAdView = null;
		}
	}
}

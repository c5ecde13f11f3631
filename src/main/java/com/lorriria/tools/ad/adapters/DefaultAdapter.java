/*
 * Shows the bundled fallback image at once, without waiting for any callback. handle builds a
 * framed DefaultAdImageView, posts it to the layout's handler and schedules a delayed rotation. No
 * ad listener is set, so the view's receipt notice reaches nobody, and adLoading and the tick are
 * left as they are. A second handle call returns early.
 */
package com.lorriria.tools.ad.adapters;

import android.app.Activity;

import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.AdLayout.ViewAdRunnable;
import com.lorriria.tools.ad.CustomAd.AdViewBase;
import com.lorriria.tools.ad.CustomAd.DefaultAdImageView;
import com.lorriria.tools.ad.obj.Ration;

public class DefaultAdapter extends AdAdapter {
	private AdViewBase mAdView = null;

	public DefaultAdapter(AdLayout adLayout, Ration ration) {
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

		mAdView = new DefaultAdImageView(activity, adLayout.adSize, true);

		adLayout.handler.post(new ViewAdRunnable(adLayout, mAdView));
		adLayout.rotateThreadedDelayed();
	}
}

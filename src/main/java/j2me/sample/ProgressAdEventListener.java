/*
 * Reports ad events from the progress ad view to MobclickAgent, using the view's context: a click
 * logs click_progress_ad and ad readiness logs show_progress_ad.
 */
package j2me.sample;

import com.lorriria.tools.ad.AdLayout;
import com.umeng.analytics.MobclickAgent;

final class ProgressAdEventListener implements AdLayout.AdEventListener {
	final ProgressAdView view;

	ProgressAdEventListener(ProgressAdView view) {
		this.view = view;
	}

	@Override
	public final void onAdClick() {
		MobclickAgent.onEvent(view.getContext(), "click_progress_ad");
	}

	@Override
	public final void onAdReady() {
		MobclickAgent.onEvent(view.getContext(), "show_progress_ad");
	}
}

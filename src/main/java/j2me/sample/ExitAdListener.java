/*
 * Ad event listener for the exit overlay that only records analytics events, one for a click and
 * one when the ad becomes ready, using the exit view's context.
 */
package j2me.sample;

import com.lorriria.tools.ad.AdLayout;
import com.umeng.analytics.MobclickAgent;

final class ExitAdListener implements AdLayout.AdEventListener
{
	final ExitAdView exitView;

	ExitAdListener(ExitAdView exitView)
	{
		this.exitView = exitView;
	}

	@Override
	public final void onAdClick()
	{
		MobclickAgent.onEvent(exitView.getContext(), "click_exit_ad");
	}

	@Override
	public final void onAdReady()
	{
		MobclickAgent.onEvent(exitView.getContext(), "show_exit_ad");
	}
}

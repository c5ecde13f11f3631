/*
 * Ad listener for ads shown inside a HaloAdView: a click logs the same event name as the exit
 * overlay, and ready events are ignored.
 */
package j2me.sample;

import com.lorriria.tools.ad.AdLayout;
import com.umeng.analytics.MobclickAgent;

final class HaloAdEventListener implements AdLayout.AdEventListener
{
	final HaloAdView haloAdView;

	HaloAdEventListener(HaloAdView haloAdView)
	{
		this.haloAdView = haloAdView;
	}

	@Override
	public final void onAdClick()
	{
		MobclickAgent.onEvent(haloAdView.getContext(), "click_exit_ad");
	}

	@Override
	public final void onAdReady()
	{
	}
}

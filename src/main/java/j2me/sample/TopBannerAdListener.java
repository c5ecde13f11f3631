/*
 * Listener for the top banner added later because of the remote config; it ignores both click and
 * ready events.
 */
package j2me.sample;

import com.lorriria.tools.ad.AdLayout;

final class TopBannerAdListener implements AdLayout.AdEventListener
{
	final J2MESampleActivity activity;

	TopBannerAdListener(J2MESampleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAdClick()
	{

	}

	@Override
	public final void onAdReady()
	{

	}
}

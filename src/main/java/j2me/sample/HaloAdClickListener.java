/*
 * Logs an analytics event tagged with the ad's package name, then opens the ad's content URL with
 * a VIEW intent; any failure, such as no app able to open the link, is swallowed.
 */
package j2me.sample;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

final class HaloAdClickListener implements View.OnClickListener
{
	final HaloAdView haloAdView;

	HaloAdClickListener(HaloAdView haloAdView)
	{
		this.haloAdView = haloAdView;
	}

	@Override
	public final void onClick(View v)
	{
		try
		{
			MobclickAgent.onEvent(haloAdView.getContext(), "click_haload",
					haloAdView.mAd.pkgname);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(haloAdView.mAd.contentUrl));
			haloAdView.getContext().startActivity(intent);
		}
		catch (Exception ee)
		{
		}
	}
}

/*
 * List adapter over the global GameConfig.mHaloAds array that builds one HaloAdView per entry;
 * entries of type FREEZMOB show a regular ad, and every other type shows its own game entry.
 */
package j2me.sample;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

final class HaloAdAdapter extends BaseAdapter
{
	final ExitAdView exitView;

	private HaloAdAdapter(ExitAdView exitView)
	{
		this.exitView = exitView;
	}

	/**
	 * The byte argument is ignored; it only gives this constructor a signature different from the
	 * private one.
	 */
	HaloAdAdapter(ExitAdView exitView, byte marker)
	{
		this(exitView);
	}

	@Override
	public final int getCount()
	{
		return GameConfig.mHaloAds.length;
	}

	@Override
	public final Object getItem(int position)
	{
		return null;
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		// A reused row keeps the ad it was built with; only the show call below is repeated for
		// the new position.
		if (convertView == null)
			convertView = new HaloAdView(exitView.getContext(),
					GameConfig.mHaloAds[position]);

		if (GameConfig.mHaloAds[position].type == HaloAd.FREEZMOB)
			((HaloAdView) convertView).showAd();
		else
			((HaloAdView) convertView)
					.showHaloGames(GameConfig.mHaloAds[position]);
		return convertView;
	}
}

/*
 * Background task that fetches the remote config, then starts thumbnail downloads for every
 * SUGGESTGAME entry in the resulting global ad list.
 */
package j2me.sample;

final class ServerFetchTask implements Runnable
{
	final J2MESampleActivity activity;

	ServerFetchTask(J2MESampleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{

		activity.fetchJson();
		if (GameConfig.mHaloAds != null)
		{
			for (int i = 0; i < GameConfig.mHaloAds.length; ++i)
			{
				HaloAd ad = GameConfig.mHaloAds[i];
				if (ad.type == HaloAd.SUGGESTGAME)
					activity.fetchThumb(ad);
			}
		}
	}
}

/*
 * Main-thread handler that adds the top banner to the activity's frame on message code 0
 * (ADDTOPBANNER); any other code does nothing.
 */
package j2me.sample;

import android.os.Handler;
import android.os.Message;

final class TopBannerHandler extends Handler
{
	final J2MESampleActivity activity;

	TopBannerHandler(J2MESampleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case 0:
			activity.addTopBanner();
		default:
		}
	}
}

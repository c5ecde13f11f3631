package com.lorriria.tools.ad.adapters;

import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.obj.Ration;

public class EmptyAdapter extends AdAdapter {
	public EmptyAdapter(AdLayout adLayout, Ration ration) {
		super(adLayout, ration);
	}

	@Override
	public void handle() {
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		if (adLayout == null) {
			return;
		}

		/* Sometimes we dont want to show a default house ad.
		 * Instead, we just want to show nothing. */

		/* Reschedule the next request from this network. */
		// Nothing is shown. The next rotation waits for the manager's default refresh time.
		adLayout.rotateThreadedDelayed(adLayout.adManager.getDefaultAdRefresh());
	}
}

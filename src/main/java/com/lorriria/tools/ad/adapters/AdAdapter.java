/*
 * Base for ad network adapters. It keeps the ration and a weak reference to the layout, so an
 * adapter never keeps the layout alive. Callers cast that reference and must check it for null.
 * The static handle picks a concrete adapter by ration name, runs its handle() and returns it. An
 * unknown name yields null, which becomes an "Invalid adapter" exception, and every throwable is
 * rethrown unwrapped.
 */
package com.lorriria.tools.ad.adapters;

import com.lorriria.tools.ad.AdLayout;
import com.lorriria.tools.ad.obj.Ration;

import java.lang.ref.WeakReference;

public abstract class AdAdapter {
	protected Ration ration;
	/**
	 * Subclasses set this to false on the first receive or fail result, then ignore any later
	 * callbacks.
	 */
	protected boolean adLoading = true;
	protected final WeakReference adLayoutReference;

	public AdAdapter(AdLayout adLayout, Ration ration) {
		adLayoutReference = new WeakReference(adLayout);
		this.ration = ration;
	}

	protected String logtag() {
		AdLayout adLayout = (AdLayout) adLayoutReference.get();
		String logtag = "GameKit/Tools";
		if (adLayout != null) {
			// Example: the label "top" in CustomAdapter gives "GameKit/Tools/top/CustomAdapter";
			// without a layout the result is "GameKit/Tools/CustomAdapter".
			logtag += "/" + adLayout.getLabel();
		}

		logtag += "/" + getClass().getSimpleName();
		return logtag;
	}

	public void willDestroy() {
		String logtag = logtag();
	}

	public abstract void handle();

	private static AdAdapter getAdapter(AdLayout adLayout, Ration ration) {
		try {
			if (ration.name.equals("admob")) {
				return new GoogleAdMobAdsAdapter(adLayout, ration);
			} else if (ration.name.equals("applovin")) {
				return new AppLovinAdapter(adLayout, ration);
			} else if (ration.name.equals("custom")) {
				return new CustomAdapter(adLayout, ration);
			} else if (ration.name.equals("default")) {
				// The "default" name shows the bundled ad only when the manager allows it;
				// otherwise the EmptyAdapter shows nothing.
				if (adLayout.adManager.showDefaultAd()) {
					return new DefaultAdapter(adLayout, ration);
				} else {
					return new EmptyAdapter(adLayout, ration);
				}
			} else {
				return unknownAdNetwork(adLayout, ration);
			}
		} catch (VerifyError e) {
			String logtag = "GameKit/Tools/" + adLayout.getLabel();
			return unknownAdNetwork(adLayout, ration);
		}
	}

	public static AdAdapter handle(AdLayout adLayout, Ration ration) {
		try {
			AdAdapter adapter = getAdapter(adLayout, ration);
			if (adapter == null) {
				throw new Exception("Invalid adapter");
			}
			String logtag = "GameKit/Tools/" + adLayout.getLabel();
			String logmsg = "Valid adapter, calling handle(): " + adapter.getName();
			adapter.handle();
			return adapter;
		} catch (Throwable t) {
			// Both the "Invalid adapter" exception and anything thrown by handle() reach the
			// caller as the original throwable, even checked ones.
			throw sneakyThrow(t);
		}
	}

	private static AdAdapter unknownAdNetwork(AdLayout adLayout, Ration ration) {
		String logtag = "GameKit/Tools/" + adLayout.getLabel();
		String logmsg = "Unsupported ad type: " + ration.name;

		return null;
	}

	public String getName() {
		return getClass().getSimpleName();
	}

	/* Rethrows any throwable, checked or not, without wrapping it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so no cast check runs and the throwable passes through
		// unchanged.
		throw (T) thrown;
	}
}

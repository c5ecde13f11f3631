package j2me.sample;

import android.graphics.drawable.Drawable;

/**
 * Bound to one HaloAdView; results that arrive after the row was rebound are dropped by the tag
 * check.
 */
final class HaloAdImageCallback implements AsyncImageLoader.ImageCallback
{
	final HaloAdView haloAdView;

	HaloAdImageCallback(HaloAdView haloAdView)
	{
		this.haloAdView = haloAdView;
	}

	@Override
	public final void imageLoaded(Drawable imageDrawable, String tag)
	{
		// A row reused for another ad meanwhile carries another tag and keeps its image.
		if (haloAdView.mFreeZAdImage != null && tag.equals(haloAdView.mFreeZAdImage.getTag()))
		{
			haloAdView.mFreeZAdImage.setImageDrawable(imageDrawable);
		}
	}
}

package j2me.sample;

import android.graphics.drawable.Drawable;

final class HaloAdImageCallback implements AsyncImageLoader.ImageCallback
{
	final HaloAdView haloAdView;

	HaloAdImageCallback(HaloAdView haloAdView)
	{
		this.haloAdView = haloAdView;
	}

	@Override
	public final void imageLoaded(Drawable imageDrawable, String imageUrl)
	{
		if (haloAdView.mFreeZAdImage != null)
		{
			haloAdView.mFreeZAdImage.setImageDrawable(imageDrawable);
		}
	}
}

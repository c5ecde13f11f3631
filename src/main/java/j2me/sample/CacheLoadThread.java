/*
 * Background thread that downloads the image at url, saves it locally under key, and then replaces
 * the cache entry for key with a soft reference to the loaded Drawable.
 */
package j2me.sample;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

final class CacheLoadThread extends Thread
{
	final String url;
	final String key;

	CacheLoadThread(String url, String key)
	{
		this.url = url;
		this.key = key;
	}

	@Override
	public final void run()
	{
		Drawable drawable = AsyncImageLoader.loadImageFromUrlAndSaveAsLocalFile(
				url, key);
		AsyncImageLoader.imageCache.remove(key);
		AsyncImageLoader.imageCache.put(key, new SoftReference<Drawable>(
				drawable));
	}
}

/*
 * Downloads and saves the image, replaces the cache entry for key, and then posts the Drawable to
 * the given handler as message code 0, so a CallbackHandler can deliver it on its own thread.
 */
package j2me.sample;

import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;

final class ImageDownloadThread extends Thread
{
	final String url;
	final Handler handler;
	final String key;

	ImageDownloadThread(String url, String key, Handler handler)
	{
		this.url = url;
		this.key = key;
		this.handler = handler;
	}

	@Override
	public final void run()
	{
		Drawable drawable = AsyncImageLoader.loadImageFromUrlAndSaveAsLocalFile(
				url, key);
		AsyncImageLoader.imageCache.remove(key);
		AsyncImageLoader.imageCache.put(key, new SoftReference<Drawable>(
				drawable));

		handler.sendMessage(handler.obtainMessage(0, drawable));
	}
}

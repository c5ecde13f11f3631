/*
 * Loads image drawables from local files, using an in-memory cache keyed by file path. The cache
 * holds soft references, so the runtime can reclaim the images under memory pressure. When a file
 * is missing or empty, a background thread is started to fetch the image from a URL. A cache entry
 * holding a null reference marks a fetch as already requested, so repeat calls don't start a
 * second one. The callback variant and the download-and-save helper rescale decoded bitmaps by the
 * configured density relative to high density.
 */
package j2me.sample;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AsyncImageLoader {
	// SoftReference是软引用，是为了更好的为了系统回收变量

	static HashMap				imageCache					= new HashMap();

	public static void clearCache() {
		imageCache.clear();
	}

	/**
	 * Starts a background fetch of urlStr into filePath only when the file is absent or empty, the
	 * URL is non-empty and no cache entry exists yet.
	 */
	public static void downloadThumb(String filePath, String urlStr) {
		File file = new File(filePath);
		if (file.exists() == false || file.length() <= 0) {
			if ((urlStr.length() > 0)
					&& (imageCache.get(filePath) == null)) {
				// This placeholder, whose referent is null, blocks duplicate fetches for the path;
				// a lookup treats it as a miss and falls through to the file.
				imageCache.put(filePath, new SoftReference(null));
				new CacheLoadThread(urlStr, filePath).start();
			}
		}
	}

	/**
	 * Returns the cached drawable if its soft reference is still live; otherwise it decodes the
	 * file at its original size and caches the result. It returns null when the file is missing or
	 * empty.
	 */
	public static Drawable loadDrawable(String filePath) {
		Drawable loadImgDrawable = null;

		if (imageCache.containsKey(filePath)) // 先检查内存的缓存
		{
			SoftReference softReference = (SoftReference) imageCache
					.get(filePath);
			// The referent is null both for a placeholder and after the collector has cleared it,
			// so both cases fall through to reading the file.
			loadImgDrawable = (Drawable) softReference.get();
			if (loadImgDrawable != null) {
				return loadImgDrawable;
			}
		}

		File file = new File(filePath);
		if (file.exists() && file.length() > 0) {
			Bitmap loadImgBitmap = BitmapFactory.decodeFile(filePath);
			loadImgDrawable = new BitmapDrawable(loadImgBitmap);
			imageCache.put(filePath, new SoftReference(loadImgDrawable));
		}

		return loadImgDrawable;
	} // load drawable

	/**
	 * Uses the same cache and file lookup as the one-argument version, but also scales by density.
	 * When neither the cache nor the file yields an image, it requests a download and returns
	 * null.
	 */
	public static Drawable loadDrawable(String filePath, final String imageUrl,
			final String tag, final ImageCallback imageCallback) {
		Drawable loadImgDrawable = null;

		if (imageCache.containsKey(filePath)) // 先检查内存的缓存
		{
			SoftReference softReference = (SoftReference) imageCache
					.get(filePath);
			loadImgDrawable = (Drawable) softReference.get();
			if (loadImgDrawable != null) {
				return loadImgDrawable;
			}
		}

		File file = new File(filePath);
		if (file.exists() && file.length() > 0) {
			Bitmap loadImgBitmap = BitmapFactory.decodeFile(filePath);
			// A null decode, such as from an unreadable file, is treated like a missing file and
			// falls through to the download path.
			if (loadImgBitmap != null) {

				// 按屏幕密度缩放
				if(GameConfig.mDpi != DisplayMetrics.DENSITY_HIGH)
				{
					// The scale is the configured density over high density (240). For example,
					// 320/240 ≈ 1.33 turns a 300x250 bitmap into 400x333 after truncation.
					float scale = (GameConfig.mDpi)/DisplayMetrics.DENSITY_HIGH;
					int w = (int)(loadImgBitmap.getWidth() * scale);
					int h = (int)(loadImgBitmap.getHeight() * scale);
					// At low densities truncation can make a tiny bitmap zero-sized; for example,
					// 1 px at 160/240 becomes 0. Such images return null and are not cached.
					if( w == 0 || h == 0)
						return null;
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadImgBitmap, w, h, false);
					// The source bitmap is recycled once a scaled copy exists, so it must not be
					// used afterwards; an unchanged size gives back the source itself.
					if (scaledBitmap != loadImgBitmap)
						loadImgBitmap.recycle();
					loadImgBitmap = scaledBitmap;
				}
				
				loadImgDrawable = new BitmapDrawable(loadImgBitmap);
				imageCache.put(filePath, new SoftReference(loadImgDrawable));
				return loadImgDrawable;
			}
		}

		// The handler wraps the caller's callback and tag, and it is handed to the download
		// thread.
		final CallbackHandler handler = new CallbackHandler(imageCallback, tag);

		// A cache entry already present means a download for this path was requested earlier, so
		// no second thread is started.
		if ((imageUrl.length() > 0)
				&& (imageCache.get(filePath) == null)) {
			imageCache.put(filePath, new SoftReference(null));
			new ImageDownloadThread(imageUrl, filePath, handler).start();
		}

		// Null here means the image isn't available yet, or that no URL was given.
		return null;
	} // load drawable

	/**
	 * Fetches and decodes an image straight from the URL, without touching the cache or the disk.
	 */
	public static Drawable loadImageFromUrl(String url) {
		InputStream input = null;
		try {
			input = (InputStream) new URL(url).getContent();
			if (input == null)
				return null;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return Drawable.createFromStream(input, "src");
	}

	/**
	 * Downloads the URL into saveFileName, then decodes that file with the same density scaling as
	 * loadDrawable. The result is not put in the cache.
	 */
	public static Drawable loadImageFromUrlAndSaveAsLocalFile(String url,
			String saveFileName) {
		InputStream input = null;
		try {
			input = (InputStream) new URL(url).getContent();
			if (input == null)
				return null;
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			File saveFile = new File(saveFileName);
			FileOutputStream output = new FileOutputStream(saveFile);
			byte[] buffer = new byte[4096];
			int count = 0;
			try {
				// Copies in 4 KB chunks until read returns -1 at end of stream; a read of 0 bytes
				// writes nothing and the loop continues.
				while ((count = input.read(buffer)) >= 0) { // 0 is accepted
					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
			} catch (Exception e) {
				output.close();
			}
		} catch (Exception e) {
		}

		// The file is checked again after the copy, so a download that fails or is empty yields
		// null.
		Drawable loadImgDrawable = null;

		File file = new File(saveFileName);
		if (file.exists() && file.length() > 0) {
			Bitmap loadImgBitmap = BitmapFactory.decodeFile(saveFileName);
			if (loadImgBitmap != null) {

				// 按屏幕密度缩放
				if(GameConfig.mDpi != DisplayMetrics.DENSITY_HIGH)
				{
					float scale = (GameConfig.mDpi)/DisplayMetrics.DENSITY_HIGH;
					int w = (int)(loadImgBitmap.getWidth() * scale);
					int h = (int)(loadImgBitmap.getHeight() * scale);
					if( w == 0 || h == 0)
						return null;
					Bitmap scaledBitmap = Bitmap.createScaledBitmap(loadImgBitmap, w, h, false);
					if (scaledBitmap != loadImgBitmap)
						loadImgBitmap.recycle();
					loadImgBitmap = scaledBitmap;
				}
				
				loadImgDrawable = new BitmapDrawable(loadImgBitmap);

				return loadImgDrawable;
			}
		}

		return null;
	} // load drawable

	/**
	 * Receives an image once it has loaded, along with the tag that was passed to loadDrawable.
	 */
	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String tag);
	}
}

package j2me.sample;

import android.graphics.drawable.Drawable;

/**
 * Called with the loaded drawable and the tag given at request time, so receivers can match the
 * image to its view.
 */
public interface AsyncImageLoader$ImageCallback {
	public void imageLoaded(Drawable imageDrawable, String clasTag);
}

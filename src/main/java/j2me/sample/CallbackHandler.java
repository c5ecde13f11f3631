/*
 * Handler that passes the Drawable carried in a message's obj field to the stored image callback,
 * together with the tag given at construction, on the looper of the thread that created it.
 */
package j2me.sample;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler
{
	final AsyncImageLoader.ImageCallback callback;
	final String tag;

	CallbackHandler(AsyncImageLoader.ImageCallback callback, String tag)
	{
		this.callback = callback;
		this.tag = tag;
	}

	@Override
	public final void handleMessage(Message message)
	{
		callback.imageLoaded((Drawable) message.obj, tag);
	}
}

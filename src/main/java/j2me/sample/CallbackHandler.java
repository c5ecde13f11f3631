package j2me.sample;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

final class CallbackHandler extends Handler
{
	final AsyncImageLoader.ImageCallback callback;
	final String key;

	CallbackHandler(AsyncImageLoader.ImageCallback callback, String key)
	{
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final void handleMessage(Message message)
	{
		callback.imageLoaded((Drawable) message.obj, key);
	}
}

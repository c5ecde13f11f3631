/*
 * Shows a drawable stretched over a white relative layout, optionally with a nine-patch frame
 * chosen by screen density laid over it, and opens a stored link when tapped. init adds the image
 * first and the frame second, both with the same full-size, centred params, so the frame draws on
 * top. A tap with a link fires a view intent, then notifies the ad listener through presentScreen.
 * destroy clears the listener through the base class and then drops the image's drawable.
 */
package com.lorriria.tools.ad.CustomAd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

//Super Class for CustomAdImageView & DefaultAdImageView
public class AdImageView extends AdViewBase implements View.OnClickListener {
	/**
	 * Null after destroy, and also when the Context-only constructor is used, because that path
	 * never runs init.
	 */
	private ImageView image;
	private View frameview;
	/**
	 * Stays null until a subclass calls setLink; while null, taps do nothing.
	 */
	private String link = null;

	public AdImageView(Context context) {
		super(context);
	}

	public AdImageView(Activity activity, Drawable drawable, boolean frame) {
		super(activity);
		init(activity, drawable, frame);
	}

	private void init(Activity activity, Drawable drawable, boolean frame) {
		image = new ImageView(activity);
		// FIT_XY fills the layout exactly and ignores the drawable's aspect ratio.
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageDrawable(drawable);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(image, params);
		if (frame) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// A densityDpi at or below DENSITY_MEDIUM (160) takes the mdpi asset; for example, 240
			// takes the hdpi one.
			String frame_url = metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? "/com/lorriria/tools/assets/mdpi/frame.9.png"
					: "/com/lorriria/tools/assets/hdpi/frame.9.png";
			// The frame is read from the classpath with getResourceAsStream, not from Android
			// resources, so the file must be packaged at that absolute path.
			Bitmap bitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream(frame_url));
			byte[] chunk = bitmap.getNinePatchChunk();
			NinePatchDrawable npd = new NinePatchDrawable(this.getResources(), bitmap, chunk, new Rect(), null);
			frameview = new View(activity);
			frameview.setBackgroundDrawable(npd);
			// Added after the image so it is drawn above it.
			addView(frameview, params);
		}
		// The listener is on the whole layout, so a tap on the image or the frame reaches onClick.
		setOnClickListener(this);
	}

	@Override
	public void destroy() {
		super.destroy();
		if (image != null) {
			image.setImageDrawable(null);
			image = null;
		}
	}

	@Override
	public void onClick(View view) {
		if (link != null) {
			Uri uri = Uri.parse(link);

			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK starts the viewer in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);

			// Called only after the intent is started, so the listener is told of the click once
			// the link is opening.
			presentScreen();
		}
	}

	public void setLink(String link) {
		this.link = link;
	}
}

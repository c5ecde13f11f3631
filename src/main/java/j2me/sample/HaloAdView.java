/*
 * Card view that shows either an ad banner or the thumbnail of one promoted game inside an
 * inflated container. Both child views are created once, in the constructor. showAd and
 * showHaloGames each clear the container, insert one of them and log an analytics event. The
 * thumbnail comes from a per-game PNG on external storage, which AsyncImageLoader downloads from
 * the ad's thumbUrl when the file is absent.
 */
package j2me.sample;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorriria.tools.ad.AdLayout;
import com.umeng.analytics.MobclickAgent;

public class HaloAdView extends FrameLayout {
	HaloAd mAd;
	ImageView mFreeZAdImage;
	private AdLayout adlayout;
	private LinearLayout view;

	/**
	 * The context must be an Activity, because it is cast to one for the banner.
	 */
	public HaloAdView(Context context, HaloAd ad) {
		super(context);
		mAd = ad;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		view = (LinearLayout) inflater.inflate(R.layout.ll_item, null);
		view.setGravity(Gravity.CENTER);

		if (adlayout == null) {
			adlayout = new AdLayout((Activity) getContext(), AdLayout.AdSize.Rect,
					"enterad", AdLayout.CloseType.None);
			adlayout.setAdEventListener(new HaloAdEventListener(this));
		}
		if (mFreeZAdImage == null) {
			mFreeZAdImage = new ImageView(getContext());
			mFreeZAdImage.setClickable(true);
			mFreeZAdImage.setOnClickListener(new HaloAdClickListener(this));
		}
		addView(view);
		this.setBackgroundResource(R.drawable.bg_haload);
	}

	public void showAd() {
		view.removeAllViews();
		// The banner takes its own reported width and height, with a layout weight of 49.
		view.addView(adlayout, new LinearLayout.LayoutParams(
				adlayout.getAdWidth(), adlayout.getAdHeight(), 49));
		MobclickAgent.onEvent(getContext(), "show_exit_ad");
	}

	public void showHaloGames(HaloAd ad) {
		mAd = ad;
		view.removeAllViews();
		MobclickAgent.onEvent(getContext(), "show_haload", mAd.pkgname);
		// The image is 300x250 density-independent units converted to pixels; at 240 dpi this
		// comes to 450x375.
		int w = (int) (300.0f * GameConfig.mDpi / DisplayMetrics.DENSITY_DEFAULT);
		int h = (int) (250.0f * GameConfig.mDpi / DisplayMetrics.DENSITY_DEFAULT);
		// The local path is /sdcard/<gamename>/<pkgname>.png, which with the default game name
		// becomes /sdcard/tim/<pkgname>.png.
		String localfile = "/sdcard/" + GameConfig.gamename + "/" + mAd.pkgname + ".png";
		String tag = mAd.pkgname;
		// The same tag goes on the image view and to the loader, which links a later callback to
		// this ad.
		mFreeZAdImage.setTag(tag);

		Drawable drawable = AsyncImageLoader.loadDrawable(localfile,
				mAd.thumbUrl, tag, new HaloAdImageCallback(this));
		// A null result means the image is still being fetched or is unavailable; the image view
		// is added without a drawable for now.
		if (drawable != null) {
			mFreeZAdImage.setImageDrawable(drawable);
		}
		view.removeAllViews();
		view.addView(mFreeZAdImage, new LinearLayout.LayoutParams(w, h, 49));
	}
}

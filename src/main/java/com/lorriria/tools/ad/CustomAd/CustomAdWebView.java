/*
 * Shows an HTML ad in a web view inside a white layout. The web view and the optional
 * density-matched frame start hidden, so nothing shows until the page has loaded. The
 * page-finished callback shows both views and posts a receipt notice. The error callback hides
 * them and reports failure once, because the base class clears the listener after the first
 * failure. destroy clears the listener and then destroys the web view.
 */
package com.lorriria.tools.ad.CustomAd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomAdWebView extends AdViewBase {
	private CustomWebView webview;
	private View frameview;

	public CustomAdWebView(Activity activity, String url, boolean frame) {
		super(activity);
		init(activity, null, 0, frame);
		// Runs after init because it needs the web view that init creates.
		loadUrl(url);
	}

	private void init(Activity activity, AttributeSet attrs, int defStyle, boolean frame) {
		webview = new CustomWebView(activity, this);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(webview, params);

		if (frame) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			String frame_url = metrics.densityDpi <= DisplayMetrics.DENSITY_MEDIUM ? "/com/lorriria/tools/assets/mdpi/frame.9.png"
					: "/com/lorriria/tools/assets/hdpi/frame.9.png";
			Bitmap bitmap = BitmapFactory.decodeStream(getClass().getResourceAsStream(frame_url));
			byte[] chunk = bitmap.getNinePatchChunk();
			NinePatchDrawable npd = new NinePatchDrawable(this.getResources(), bitmap, chunk, new Rect(), null);

			frameview = new View(activity);
			frameview.setBackgroundDrawable(npd);
			addView(frameview, params);
			// Hidden together with the web view; onPageFinished and onReceivedError keep the two
			// in step.
			frameview.setVisibility(View.GONE);
		}
		// Hidden until the page finishes, so a half-loaded page is never shown.
		webview.setVisibility(View.GONE);
	}

	private void loadUrl(String url) {
		webview.loadUrl(url);
	}

	@Override
	public void destroy() {
		super.destroy();
		if (webview != null) {
			// The field is nulled after WebView.destroy, so a second destroy call skips this
			// block.
			webview.destroy();
			webview = null;
		}
	}

	/**
	 * Repeated calls post more notifiers; the adapter acts on the first only.
	 */
	public void onPageFinished(String url) {
		// Shows the page and, if present, the frame before the listener is told.
		webview.setVisibility(View.VISIBLE);

		if (frameview != null) {
			frameview.setVisibility(View.VISIBLE);
		}

		/* Let the ad system know that we've received an ad. */
		adReceived();
	}

	/**
	 * failedToReceiveAd clears the listener, so a second error reaches nobody.
	 */
	public void onReceivedError(int errorCode, String description, String failingUrl) {
		webview.setVisibility(View.GONE);
		if (frameview != null) {
			frameview.setVisibility(View.GONE);
		}

		/* Let the ad system know that loading the ad failed. */
		failedToReceiveAd();
	}
}

/*
 * Web view set up to show an ad: transparent background, JavaScript on and scrollbars off. It
 * installs a client built around the owning ad view, so page events can reach that view.
 */
package com.lorriria.tools.ad.CustomAd;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

public class CustomWebView extends WebView {
	private CustomAdWebView mAdView;

	public CustomWebView(Context context, CustomAdWebView adWebView) {
		super(context);
		mAdView = adWebView;
		setBackgroundColor(Color.TRANSPARENT);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new CustomWebViewClient(mAdView));
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setWillNotCacheDrawing(false);
		setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	}
}

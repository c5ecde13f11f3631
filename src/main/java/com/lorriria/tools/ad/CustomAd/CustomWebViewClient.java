/*
 * Forwards WebView callbacks to the one CustomAdWebView fixed at construction, passing on every
 * argument except the WebView itself.
 */
package com.lorriria.tools.ad.CustomAd;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Passes the page's finish and load errors to the ad view.
 */
public class CustomWebViewClient extends WebViewClient {
	/**
	 * Set once by the constructor; every callback goes to this view, whichever WebView raised it.
	 */
	private CustomAdWebView mAdView;

	public CustomWebViewClient(CustomAdWebView adView) {
		mAdView = adView;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		mAdView.onPageFinished(url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mAdView.onReceivedError(errorCode, description, failingUrl);
	}
}

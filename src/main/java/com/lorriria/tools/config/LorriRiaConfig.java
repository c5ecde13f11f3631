package com.lorriria.tools.config;

import android.content.Context;
import android.net.Uri;

import com.lorriria.tools.ad.Patch.AdPatch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Fetches the ad config JSON, one fetch at a time (FetchThread), keeps the last data and hands it to
 * every listener whose owner is still alive.
 */
public class LorriRiaConfig {

	public interface ConfigListener {
		public void onReceiveData(JSONObject json, Object userData);
	}

	public static final String CONFIG_URL = "http://ads.example/adconfig/config.json";

	public static boolean debug = false;

	static final AtomicBoolean bFetching = new AtomicBoolean(false);
	static final Object mSync = new Object();
	static JSONObject mLastData = null;
	/**
	 * Copy-on-write, so entries can be added while another thread walks the list.
	 */
	static final CopyOnWriteArrayList<ListenerEntry> mListener = new CopyOnWriteArrayList<ListenerEntry>();

	/**
	 * Registers a listener for as long as owner lives; it gets the last data at once if there is
	 * any.
	 */
	public static void addConfigListener(ConfigListener listener, Object owner, Object userData) {
		mListener.add(new ListenerEntry(owner, listener, userData));
		// mLastData is read once into a local, so the check and the call see the same object.
		JSONObject data = mLastData;
		// The listener runs on the registering thread before this returns.
		if (data != null)
			listener.onReceiveData(data, userData);
	}

	/** Starts a fresh fetch in the background. */
	public static void reloadData(Context context) {
		// Returns at once; any new data reaches the listeners later.
		new FetchThread(context, true).start();
	}

	/**
	 * The config URL with the package name (AdPatch can override it) and the device facts.
	 */
	static String getRequestUrl(Context context) {
		// appendQueryParameter percent-encodes each value, so a value holding '&' or spaces stays
		// one parameter.
		Uri.Builder b = Uri.parse(CONFIG_URL).buildUpon()
				.appendQueryParameter("pkg", AdPatch.getPackageName(context))
				.appendQueryParameter("ver", String.valueOf(Tools.getPackageVer(context)))
				.appendQueryParameter("dev", Tools.getDeviceHash(context))
				.appendQueryParameter("w", String.valueOf(Tools.getScreenWidth(context)))
				.appendQueryParameter("h", String.valueOf(Tools.getScreenHeight(context)))
				.appendQueryParameter("country", Tools.getCountry(context))
				.appendQueryParameter("lang", Tools.getLanguage(context))
				.appendQueryParameter("tz", String.valueOf(Tools.getTimezoneOffset(context)))
				.appendQueryParameter("net", Tools.getNetworkType(context))
				.appendQueryParameter("op", Tools.getOperator(context))
				.appendQueryParameter("opname", Tools.getOperatorName(context))
				.appendQueryParameter("iso", Tools.getNetworkCountryIso(context))
				.appendQueryParameter("cpu", Tools.getCpu())
				.appendQueryParameter("umeng", Tools.getUmengKey(context))
				.appendQueryParameter("tick", String.valueOf(Tools.getTicks(context)));
		return b.build().toString();
	}

	/**
	 * Reads the JSON at url with the Tools user agent; null unless the reply is 200. A forced
	 * refresh bypasses HTTP caches.
	 */
	static JSONObject fetchData(Context context, String url, boolean forceRefresh) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Each limit is 15 s, so a stalled server fails the fetch instead of holding its
			// thread forever.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setUseCaches(!forceRefresh);
			conn.setRequestProperty("User-Agent", Tools.getUserAgent(context));
			// Any status but 200 returns null, and the finally block still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop ends on -1; read gives 0 only for an empty buffer, which buf never is.
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			// The body is decoded as UTF-8 whatever charset the server names; an empty or non-JSON
			// body throws JSONException.
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}

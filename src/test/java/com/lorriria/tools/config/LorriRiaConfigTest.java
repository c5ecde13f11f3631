/*
 * Checks the ad-config client and its Tools helpers against a stub file server that is started
 * before each test. The fetch test works on LorriRiaConfig's static listener list, kept data and
 * fetching flag, so it clears them first. It calls FetchThread.run on the test thread instead of
 * starting a thread. Other tests check the request URL built from the package name and device
 * facts, device facts read again after their cached fields are reset by reflection, and the
 * active-time count kept by onTick.
 */
package com.lorriria.tools.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import com.lorriria.tools.ad.Patch.AdPatch;
import com.selnorex.vm.VMTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.FileServer;

@RunWith(VMTestRunner.class)
public class LorriRiaConfigTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		// Started before each test so the config URLs used below get replies from the stub server.
		FileServer.start();
		context = RuntimeEnvironment.getApplication();
	}

	/** One fetch at a time, live listeners called, dead ones dropped, the last data kept. */
	@Test
	public void fetchesOnceAtATimeForLiveListenersAndKeepsLastData() throws Exception {
		final List got = new ArrayList();
		LorriRiaConfig.ConfigListener listener = new LorriRiaConfig.ConfigListener() {
			public void onReceiveData(JSONObject json, Object userData) {
				got.add(userData);
			}
		};
		// The listener list and kept data are static and outlive a test, so they are emptied to
		// give a known start.
		LorriRiaConfig.mListener.clear();
		LorriRiaConfig.mLastData = null;
		Object owner = new Object();
		LorriRiaConfig.addConfigListener(listener, owner, "live");
		// An entry whose owner reference is cleared stands for a listener whose owner is gone; the
		// fetch must drop it without calling it.
		ListenerEntry dead = new ListenerEntry(new Object(), listener, "dead");
		dead.ownerRef.clear();
		LorriRiaConfig.mListener.add(dead);

		// With the flag already set, the run does nothing and no listener is called, which is the
		// one-fetch-at-a-time rule.
		LorriRiaConfig.bFetching.set(true);
		new FetchThread(context, true).run();
		assertTrue(got.isEmpty());
		LorriRiaConfig.bFetching.set(false);

		// With the flag cleared, this run fetches, calls the live listener with its user data,
		// removes the dead entry and clears the flag again.
		new FetchThread(context, true).run();
		assertEquals(Arrays.asList("live"), got);
		assertEquals(1, LorriRiaConfig.mListener.size());
		assertEquals(120, LorriRiaConfig.mLastData.getJSONObject("config").getInt("reload"));
		assertFalse(LorriRiaConfig.bFetching.get());

		// a later listener gets the kept data at once
		LorriRiaConfig.addConfigListener(listener, owner, "late");
		assertEquals(Arrays.asList("live", "late"), got);
	}

	/** Only a 200 reply gives data. */
	@Test
	public void missingConfigGivesNoData() throws Exception {
		assertNull(LorriRiaConfig.fetchData(context, "http://ads.example/adconfig/none.json", true));
	}

	/** The request names the package (AdPatch may override it) and the device facts. */
	@Test
	public void requestCarriesPackageAndDeviceFacts() throws Exception {
		assertEquals(context.getPackageName(), AdPatch.getPackageName(context));
		AdPatch.setPackageNameSeed(context, "s1");
		// With a seed, the name is the real package name plus a dot and the seed; setPackageName
		// then replaces it outright, and the URL check below relies on that.
		assertEquals(context.getPackageName() + ".s1", AdPatch.getPackageName(context));
		AdPatch.setPackageName(context, "com.example.patched");

		Uri url = Uri.parse(LorriRiaConfig.getRequestUrl(context));
		assertEquals("ads.example", url.getHost());
		assertEquals("com.example.patched", url.getQueryParameter("pkg"));
		assertEquals(Tools.getDeviceHash(context), url.getQueryParameter("dev"));
		// 360 by 640 is the screen size these tests run with, given in portrait order.
		assertEquals("360", url.getQueryParameter("w"));
		assertEquals("640", url.getQueryParameter("h"));
		assertEquals(Tools.getCountry(context), url.getQueryParameter("country"));
	}

	/** No location fix, no Wi-Fi or mobile radio, and a key in the application's metadata alone. */
	@Test
	public void factsWithoutLocationOrRadioAndKeyFromApplication() throws Exception {
		assertEquals(-10000.0, Tools.getLatitude(context), 0); // still unknown
		assertEquals(-10000.0, Tools.getLongitude(context), 0);
		assertEquals(-10000.0, Tools.getAltitude(context), 0);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both radios are absent, and the cached network value is replaced by an empty two-slot
		// array so getNetworkType looks again and reports Unknown.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		reset("mNetwork", new String[2]);
		assertEquals("Unknown", Tools.getNetworkType(context));

		Bundle meta = new Bundle();
		meta.putString("UMENG_APPKEY", "app-key");
		// The key goes into the application's metadata only; mUmengKey is cleared next so no value
		// held from before is returned.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.metaData = meta;
		reset("mUmengKey", null);
		assertEquals("app-key", Tools.getUmengKey(context));
	}

	/**
	 * Overwrites a private static field of Tools by reflection; the tests use it to clear state
	 * held there before the next Tools call.
	 */
	static void reset(String field, Object value) throws Exception {
		Field f = Tools.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Hex digits, the device hash, portrait screen sides and the user agent built from them. */
	@Test
	public void toolsValues() {
		// Each byte becomes two lower-case hex digits and keeps its leading zero: 0x3c, 0xa5 and
		// 0x0f give 3c, a5 and 0f.
		assertEquals("3ca50f", Tools.convertToHex(new byte[] { 0x3c, (byte) 0xa5, 0x0f }));
		String hash = Tools.getDeviceHash(context);
		assertTrue(hash.matches("[0-9a-f]{32}"));
		assertEquals(360, Tools.getScreenWidth(context));
		assertEquals(640, Tools.getScreenHeight(context));
		// The fields are split by semicolons: the terminal info after the prefix, the screen as
		// WxH, the device hash, then the tick count after tick-.
		assertEquals("LorriRia-" + Const.TERMINAL_INFO + ";360x640;" + hash + ";tick-" + Tools.getTicks(context),
				Tools.getUserAgent(context));
	}

	/** Active time grows by the time given, at most the time passed since the last tick; -1 only restarts. */
	@Test
	public void onTickCapsCreditByTimePassed() {
		long start = Tools.getTicks(context);
		// -1 restarts the tick clock and adds nothing, so the count is unchanged.
		Tools.onTick(context, -1);
		assertEquals(start, Tools.getTicks(context));

		// Moving lastTick back by 3000 ms makes 3 s appear to have passed; a 1000 ms credit fits
		// within that and is added whole.
		Tools.lastTick = System.currentTimeMillis() - 3000;
		Tools.onTick(context, 1000);
		assertEquals(start + 1000, Tools.getTicks(context));

		Tools.lastTick = System.currentTimeMillis() - 3000;
		// 5000 ms is more than the roughly 3000 ms that passed, so only the elapsed time is added;
		// the few extra ms the test itself takes are why the check allows up to 4000.
		Tools.onTick(context, 5000);
		long added = Tools.getTicks(context) - start - 1000;
		assertTrue("" + added, added >= 3000 && added < 4000);
	}
}

/*
 * Robolectric tests of AdLayout's ad rotation: fetching config from the FileServer, rolling over
 * from a ration with no fill to the next, showing custom image, bundled default or HTML ads,
 * placing the close button by CloseType, rescheduling through layout.future, and logging events
 * into MobclickAgent.events. Each test gets a fresh activity, cleared events and a started file
 * server; teardown detaches the layout and clears hasWindow to stop its rotation. configured()
 * skips the fetch by feeding JSON to a new AdManager, and waitFor() pumps the main looper until
 * onAdReady has fired often enough.
 */
package com.lorriria.tools.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;

import com.lorriria.tools.ad.CustomAd.CustomAdImageView;
import com.lorriria.tools.ad.CustomAd.CustomAdWebView;
import com.lorriria.tools.ad.CustomAd.DefaultAdImageView;
import com.lorriria.tools.ad.adapters.AdAdapter;
import com.lorriria.tools.ad.adapters.AppLovinAdapter;
import com.lorriria.tools.ad.adapters.CustomAdapter;
import com.lorriria.tools.ad.adapters.EmptyAdapter;
import com.lorriria.tools.ad.obj.Ration;
import com.selnorex.vm.VMTestRunner;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import stubs.FileServer;

@RunWith(VMTestRunner.class)
public class AdLayoutTest {
	private Activity activity;
	private AdLayout layout;
	/**
	 * Counts of onAdReady and onAdClick calls, raised by the listener that newLayout installs;
	 * waitFor polls ready.
	 */
	private int ready, clicks;

	@Before
	public void setUp() throws Exception {
		FileServer.start();
		MobclickAgent.events.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// a layout without a window stops its rotation
		if (layout.getParent() != null)
			((ViewGroup) layout.getParent()).removeView(layout);
		layout.hasWindow = false;
	}

	private AdLayout newLayout(AdLayout.AdSize size, AdLayout.CloseType close) {
		// The "top" argument shows up in event names such as OnReceiveAd:custom/top and
		// closeClick:custom/top.
		layout = new AdLayout(activity, size, "top", close);
		layout.setAdEventListener(new AdLayout.AdEventListener() {
			public void onAdClick() {
				clicks++;
			}

			public void onAdReady() {
				ready++;
			}
		});
		return layout;
	}

	/** A layout that is not attached, with config data given directly. */
	private AdLayout configured(String banner, String config, AdLayout.CloseType close) throws Exception {
		newLayout(AdLayout.AdSize.Banner, close);
		// Replaces the layout's manager with one holding the activity weakly and using the
		// layout's size.
		layout.adManager = new AdManager(new WeakReference(activity), layout.adSize);
		// scripts of the data kept from an earlier fetch would hold off the given ones
		while (layout.adManager.getScript() != null)
			;
		// For configured("[]", "{}", ...) this parses {ads:{banner:[]},config:{}}.
		layout.adManager.onReceiveData(new JSONObject("{ads:{banner:" + banner + "},config:" + config + "}"), null);
		return layout;
	}

	private void waitFor(int count) throws Exception {
		// Up to 1000 rounds of 10 ms looper idling plus a 10 ms sleep, giving both main-thread
		// posts and background work time to run.
		for (int i = 0; i < 1000 && ready < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// On failure the message lists the recorded events, which show how far the rotation got.
		assertEquals(MobclickAgent.events.toString(), count, ready);
	}

	/**
	 * Returns the first direct child of the given class, or null; nested views are not searched.
	 */
	private View child(Class type) {
		for (int i = 0; i < layout.getChildCount(); i++)
			if (type.isInstance(layout.getChildAt(i)))
				return layout.getChildAt(i);
		return null;
	}

	/** Fetch the config, admob has no fill and rolls over, the custom image shows, click, close. */
	@Test
	public void showsCustomAdAfterFailedRationThenClicksAndCloses() throws Exception {
		// Attaching the layout is the only trigger here; the fetch and first rotation it sets off
		// are awaited by waitFor(1).
		activity.addContentView(newLayout(AdLayout.AdSize.Banner, AdLayout.CloseType.OuterRight),
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		waitFor(1);

		assertTrue(MobclickAgent.events.contains("OnFailedToReceiveAd:admob/NO_FILL"));
		assertTrue(MobclickAgent.events.contains("OnReceiveAd:custom/top"));
		View ad = child(CustomAdImageView.class);
		assertNotNull(ad);
		assertEquals(320, ad.getLayoutParams().width);
		// After the ad shows, the next rotation is scheduled more than 25 seconds out.
		assertTrue(layout.future.getDelay(TimeUnit.SECONDS) > 25);

		ad.performClick();
		assertEquals(1, clicks);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The click starts an activity whose data is the custom ad's link.
		assertEquals("http://ads.example/promo/?from=custom-banner", intent.getDataString());

		View close = child(CloseButton.class);
		// With OuterRight the close button is laid out to the right of the ad view, by the ad's
		// id.
		assertEquals(ad.getId(), ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRule(RelativeLayout.RIGHT_OF));
		close.performClick();
		// Closing removes both the ad and the close button.
		assertEquals(0, layout.getChildCount());
		// the ration's own reload, 45 seconds
		long delay = layout.future.getDelay(TimeUnit.SECONDS);
		// The window of 40 to 45 allows for time that has passed, since getDelay counts down.
		assertTrue(delay > 40 && delay <= 45);
		assertTrue(MobclickAgent.events.contains("closeClick:custom/top"));
	}

	/** Each script's rations in turn, repeat times, then the next script, timed by its own script. */
	@Test
	public void rotatesRationsInTurnAndScriptsByRepeat() throws Exception {
		// Script one repeats twice over rations a and b, giving abab; script two then gives c.
		// Five rotations yield ababc and use up every script.
		configured("[{time:5,repeat:2,ration:[{name:'default',key:'a'},{name:'default',key:'b'}]},"
				+ "{time:9,repeat:1,ration:[{name:'default',key:'c'}]}]", "{}", AdLayout.CloseType.None);
		// rotateAd is driven directly. hasWindow is set by hand because this layout is never
		// attached, and a layout without a window does not rotate.
		layout.hasWindow = true;
		String keys = "";
		for (int i = 0; i < 5; i++) {
			layout.rotateAd();
			keys += layout.activeRation.key;
		}
		assertEquals("ababc", keys);
		assertFalse(layout.adManager.hasScripts());
		layout.rotateThreadedDelayed();
		// Script c's time of 9 seconds sets this delay, which is checked as above 7 to allow for
		// elapsed time.
		assertTrue(layout.future.getDelay(TimeUnit.SECONDS) > 7);
	}

	/** "default" shows the bundled image, or nothing until the default refresh when the config turns it off. */
	@Test
	public void defaultAndEmptyRations() throws Exception {
		// With ShowDefaultAd true, a default ration renders the bundled image, and InnerRight
		// aligns the close button with its right edge.
		configured("[]", "{ShowDefaultAd:true}", AdLayout.CloseType.InnerRight);
		AdAdapter.handle(layout, new Ration(new JSONObject("{name:'default'}")));
		waitFor(1);
		View ad = child(DefaultAdImageView.class);
		View close = child(CloseButton.class);
		assertEquals(ad.getId(), ((RelativeLayout.LayoutParams) close.getLayoutParams()).getRule(RelativeLayout.ALIGN_RIGHT));

		configured("[]", "{ShowDefaultAd:false, DefaultAdRefresh:7}", AdLayout.CloseType.InnerRight);
		// With ShowDefaultAd false, handle returns an EmptyAdapter, adds no view, and schedules
		// the next rotation after DefaultAdRefresh, here 7 seconds.
		assertTrue(AdAdapter.handle(layout, new Ration(new JSONObject("{name:'default'}"))) instanceof EmptyAdapter);
		long delay = layout.future.getDelay(TimeUnit.SECONDS);
		assertTrue(delay > 5 && delay <= 7);
		assertEquals(0, layout.getChildCount());
	}

	/** An html custom ad shows once its page finished; a page error rolls over to the next ration. */
	@Test
	public void htmlCustomAdShowsOnPageFinishedAndRollsOverOnError() throws Exception {
		configured("[]", "{}", AdLayout.CloseType.None);
		Ration ration = new Ration(new JSONObject("{name:'custom',params:{html:'http://ads.example/adconfig/rect.html'}}"));
		WebView web = webOf(AdAdapter.handle(layout, ration));
		assertEquals("http://ads.example/adconfig/rect.html", shadowOf(web).getLastLoadedUrl());
		// The page is marked finished by hand through the shadow's client, because nothing really
		// loads.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://ads.example/adconfig/rect.html");
		waitFor(1);
		assertNotNull(child(CustomAdWebView.class));
		// CloseType None adds no close button.
		assertNull(child(CloseButton.class));

		web = webOf(AdAdapter.handle(layout, ration));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://ads.example/adconfig/rect.html");
		// A page error reschedules with no delay, so the next ration follows at once, and logs a
		// failure for custom with an empty label.
		assertTrue(layout.future.getDelay(TimeUnit.SECONDS) <= 0);
		assertTrue(MobclickAgent.events.contains("OnFailedToReceiveAd:custom/"));
	}

	/** The adapter's page view, not yet in the layout. */
	private static WebView webOf(AdAdapter adapter) throws Exception {
		// Reads the adapter's private mAdView container by reflection; the WebView is its first
		// child.
		Field field = CustomAdapter.class.getDeclaredField("mAdView");
		field.setAccessible(true);
		return (WebView) ((ViewGroup) field.get(adapter)).getChildAt(0);
	}

	/** A network's load, display and hide events reach analytics, the hide with its duration. */
	@Test
	public void adEventsReachAnalytics() throws Exception {
		configured("[]", "{}", AdLayout.CloseType.None);
		// setFill(true) lets the load succeed; the finally block turns it back off for later
		// tests.
		AppLovinAdView.setFill(true);
		AppLovinAdapter adapter;
		try {
			adapter = (AppLovinAdapter) AdAdapter.handle(layout, new Ration(new JSONObject("{name:'applovin',key:'k'}")));
			waitFor(1);
		} finally {
			AppLovinAdView.setFill(false);
		}
		assertNotNull(child(AppLovinAdView.class));
		adapter.adDisplayed(null);
		adapter.adHidden(null);
		// clicks reaches 1 without any performClick, so one of the display or hide callbacks
		// reports onAdClick.
		assertEquals(1, clicks);
		assertTrue(MobclickAgent.events.contains("adReceived:applovin/top"));
		assertTrue(MobclickAgent.events.contains("adDisplayed:applovin/top"));
		String hidden = (String) MobclickAgent.events.get(MobclickAgent.events.size() - 1);
		// The hide event ends with a colon and a number, the shown duration.
		assertTrue(hidden, hidden.matches("adHidden:applovin/top:\\d+"));
	}
}

/*
 * Unit tests of how AdManager parses fetched ad data. They check which banner scripts are kept and
 * in what order, and when new scripts replace old ones. They also check defaults and overrides for
 * DefaultAdRefresh, reload and ShowDefaultAd, and how a custom ration's params become a Custom for
 * a given size. Each test clears LorriRiaConfig's static mLastData by reflection and builds a
 * Banner-size manager on the application context. getScript hands out the kept scripts one at a
 * time until it returns null.
 */
package com.lorriria.tools.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorriria.tools.ad.obj.Custom;
import com.lorriria.tools.ad.obj.Ration;
import com.lorriria.tools.ad.obj.Script;
import com.lorriria.tools.config.LorriRiaConfig;
import com.selnorex.vm.VMTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.FileServer;

@RunWith(VMTestRunner.class)
public class AdManagerTest {
	private AdManager manager;

	@Before
	public void setUp() throws Exception {
		// no config data left from other tests
		Field last = LorriRiaConfig.class.getDeclaredField("mLastData");
		last.setAccessible(true);
		last.set(null, null);
		manager = new AdManager(new WeakReference(RuntimeEnvironment.getApplication()), AdLayout.AdSize.Banner);
	}

	private void receive(String banner, String config) throws Exception {
		// The rect list is always empty, so only banner scripts matter.
		manager.onReceiveData(new JSONObject("{ads:{banner:" + banner + ",rect:[]},config:" + config + "}"), null);
	}

	/** Scripts without time, repeat or rations are dropped; a JSON error keeps those before it. */
	@Test
	public void parsesScriptsInOrderDroppingInvalidOnes() throws Exception {
		// The first and the applovin scripts are kept. Time 0, repeat 0 and an empty ration list
		// are skipped, and the script with no ration key ends parsing, so the last custom script
		// is never read.
		receive("[{time:30,repeat:2,ration:[{name:'admob',key:'k1',reload:9,params:{a:'b'}},{name:'default'}]},"
				+ "{time:0,repeat:1,ration:[{name:'custom'}]}, {time:5,repeat:0,ration:[{name:'custom'}]},"
				+ "{time:5,repeat:1,ration:[]}, {time:10,repeat:1,ration:[{name:'applovin'}]},"
				+ "{time:10,repeat:1}, {time:10,repeat:1,ration:[{name:'custom'}]}]", "{}");

		Script first = manager.getScript();
		assertEquals(30, first.time);
		assertEquals(2, first.repeat);
		Ration r = (Ration) first.rations.get(0);
		assertEquals("admob", r.name);
		assertEquals("k1", r.key);
		assertEquals(9, r.reload);
		assertEquals("b", r.params.get("a"));
		assertEquals("default", ((Ration) first.rations.get(1)).name);
		assertEquals("applovin", ((Ration) manager.getScript().rations.get(0)).name);
		// After the two kept scripts, getScript returns null and hasScripts turns false.
		assertNull(manager.getScript());
		assertFalse(manager.hasScripts());
	}

	/** New scripts wait until the old ones are used up; bad data keeps the previous config. */
	@Test
	public void replacesScriptsOnlyWhenUsedUp() throws Exception {
		receive("[{time:30,repeat:1,ration:[{name:'admob'}]}]", "{reload:60}");
		receive("[{time:30,repeat:1,ration:[{name:'custom'}]}]", "{reload:90}");
		// The second data's reload of 90 applies at once, while its scripts do not displace the
		// unused admob one.
		assertEquals(90, manager.getReloadSecond());
		assertEquals("admob", ((Ration) manager.getScript().rations.get(0)).name);
		// The custom scripts from the second data were not queued, so after admob is taken none
		// remain.
		assertFalse(manager.hasScripts());

		// Data without a banner list is rejected whole, so reload stays 90 rather than 5.
		manager.onReceiveData(new JSONObject("{ads:{},config:{reload:5}}"), null);
		assertEquals(90, manager.getReloadSecond());
		receive("[{time:30,repeat:1,ration:[{name:'custom'}]}]", "{}");
		assertEquals("custom", ((Ration) manager.getScript().rations.get(0)).name);
	}

	/** Without config or with bad values: refresh 20, reload 300, default ads on. */
	@Test
	public void configDefaults() throws Exception {
		assertEquals(20, manager.getDefaultAdRefresh());
		assertEquals(300, manager.getReloadSecond());
		assertTrue(manager.showDefaultAd());
		// Values that are not numbers or booleans fall back to the same defaults.
		receive("[]", "{DefaultAdRefresh:'x',reload:'y',ShowDefaultAd:'z'}");
		assertEquals(20, manager.getDefaultAdRefresh());
		assertEquals(300, manager.getReloadSecond());
		assertTrue(manager.showDefaultAd());
		receive("[]", "{DefaultAdRefresh:7,reload:8,ShowDefaultAd:false}");
		assertEquals(7, manager.getDefaultAdRefresh());
		assertEquals(8, manager.getReloadSecond());
		assertFalse(manager.showDefaultAd());
	}

	/** Size-specific keys win over generic ones, the image is fetched, and border is on unless "0"/"false". */
	@Test
	public void customAdFromParams() throws Exception {
		FileServer.start();
		Ration ration = new Ration(new JSONObject("{name:'custom',params:{link:'L',image:'http://ads.example/none.png',"
				+ "image_banner:'http://ads.example/adconfig/banner.png',html:'H',html_rect:'HR',border:'FALSE'}}"));
		// For Banner, image_banner beats image and is fetched from the FileServer, html has no
		// banner variant so H is used, and 'FALSE' turns the border off regardless of case.
		Custom banner = manager.getCustom(ration, AdLayout.AdSize.Banner);
		assertEquals("L", banner.link);
		assertNotNull(banner.image);
		assertEquals("H", banner.html_url);
		assertFalse(banner.border);

		ration.params.put("border", "yes");
		// For Rect there is no image_rect, so the generic URL is used. It is not served, so image
		// stays null. html_rect wins, and "yes" counts as border on.
		Custom rect = manager.getCustom(ration, AdLayout.AdSize.Rect);
		assertEquals("http://ads.example/none.png", rect.image_url);
		assertNull(rect.image);
		assertEquals("HR", rect.html_url);
		assertTrue(rect.border);
		ration.params.remove("border");
		// A missing border defaults to on, while "0" turns it off.
		assertTrue(manager.getCustom(ration, AdLayout.AdSize.Rect).border);
		ration.params.put("border", "0");
		assertFalse(manager.getCustom(ration, AdLayout.AdSize.Rect).border);
	}
}

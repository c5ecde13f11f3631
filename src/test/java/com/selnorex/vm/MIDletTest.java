/*
 * Runs one MIDlet through the VM's life cycle on a J2MESampleActivity and records each callback in
 * the static calls list. LifeMIDlet keeps the instance the VM built from its class name so the
 * test can reach it. The test checks app and system properties and vibration through the shadow
 * vibrator. It also checks that notifyDestroyed posts a message to the main looper, and that the
 * calls list then ends with a single unconditional destroy.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;

import j2me.sample.J2MESampleActivity;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** App and system properties, vibration, and notifyDestroyed ending the MIDlet. */
@RunWith(VMTestRunner.class)
public class MIDletTest {

	static List<String> calls = new ArrayList<String>();

	public static class LifeMIDlet extends MIDlet {
		/**
		 * Set by the constructor because loadApp builds the instance from a class name and returns
		 * only a boolean.
		 */
		static MIDlet last;

		public LifeMIDlet() {
			last = this;
		}

		protected void startApp() {
			calls.add("start");
		}

		protected void pauseApp() {
			calls.add("pause");
		}

		protected void destroyApp(boolean unconditional) {
			calls.add("destroy " + unconditional);
		}
	}

	@Test
	public void propertiesVibrationAndExit() {
		J2MESampleActivity activity = Robolectric.buildActivity(J2MESampleActivity.class).get();
		VM.init(activity, 360, 640, 1f, 1f);
		// Set before loading so the MIDlet can read it back through getAppProperty; keys never set
		// give null.
		VM.setProperty("MIDlet-Name", "Game");
		assertTrue(VM.loadApp(LifeMIDlet.class.getName()));
		assertFalse(VM.loadApp("NoSuchMIDlet"));
		VM.onStart();
		MIDlet m = LifeMIDlet.last;
		assertEquals("Game", m.getAppProperty("MIDlet-Name"));
		assertNull(m.getAppProperty("MIDlet-Data-Size"));
		assertEquals("Nokia N5800", VM.getProperty("microedition.platform"));
		assertEquals("", VM.getProperty("microedition.profiles"));

		assertTrue(Display.getDisplay(m).vibrate(300));
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		VM.onPause();
		VM.onResume();
		// Runs everything already posted to the main looper, so any message waiting afterwards was
		// posted by notifyDestroyed.
		shadowOf(Looper.getMainLooper()).idle();
		m.notifyDestroyed();
		// the activity is told on its handler; later life cycle calls find no MIDlet
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		VM.onPause();
		VM.onDestroy();
		// onResume produced the second start, the later onPause added no pause, and the MIDlet was
		// destroyed once, unconditionally.
		assertEquals("[start, pause, start, destroy true]", calls.toString());
	}
}

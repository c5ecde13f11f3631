/*
 * Checks, under Robolectric with the VMTestRunner sandbox, that the VM draws the current MIDP
 * Canvas into an Android view at a scale of 1.5, and that it turns Android key and touch events
 * into MIDP callbacks. setUp builds a fresh activity and initialises the VM with a 360x640 screen
 * and a scale of 1.5. It then loads TestMIDlet, whose startApp makes a TestCanvas current, and
 * keeps the CanvasImpl that the screen manager returns. TestCanvas paints a known pattern and
 * appends each input callback to the shared events list, which the tests compare as one string.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.selnorex.vm.core.CanvasImpl;

import j2me.sample.GameConfig;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The current Canvas paints into the offscreen bitmap, scaled; keys and touches reach it. */
@RunWith(VMTestRunner.class)
public class ScreenTest {

	/**
	 * Static because the canvas is created inside startApp, where the test cannot reach it; setUp
	 * clears the list so each test sees only its own events.
	 */
	static List<String> events = new ArrayList<String>();

	public static class TestCanvas extends Canvas {
		protected void paint(Graphics g) {
			// A red background over the whole MIDP screen with a 20x20 blue square at (100,200),
			// so pixel checks can find the scaled edges of the square.
			g.setColor(0xff0000);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(0x0000ff);
			g.fillRect(100, 200, 20, 20);
		}

		protected void keyPressed(int keyCode) {
			events.add("press " + keyCode);
		}

		protected void keyReleased(int keyCode) {
			events.add("release " + keyCode);
		}

		protected void pointerPressed(int x, int y) {
			events.add("down " + x + "," + y);
		}

		protected void pointerReleased(int x, int y) {
			events.add("up " + x + "," + y);
		}

		protected void pointerDragged(int x, int y) {
			events.add("drag " + x + "," + y);
		}
	}

	public static class TestMIDlet extends MIDlet {
		protected void startApp() {
			Display.getDisplay(this).setCurrent(new TestCanvas());
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}

	CanvasImpl view;

	@Before
	public void setUp() {
		events.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VM.init(activity, 360, 640, 1.5f, 1.5f);
		VM.loadApp(new TestMIDlet());
		VM.onStart();
		view = VM.getScreenManager().getCanvasImpl();
	}

	@Test
	public void canvasPaintsScaledAndTakesInput() {
		// 540x960 is the 360x640 MIDP screen times 1.5, so the whole view fits the bitmap.
		Bitmap screen = Bitmap.createBitmap(540, 960, Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(screen));
		assertEquals(0xffff0000, screen.getPixel(10, 10));
		// (100,200)-(120,220) in MIDP pixels is (150,300)-(180,330) on the view
		assertEquals(0xff0000ff, screen.getPixel(155, 305));
		// (178,328) lies just inside the scaled square, whose end at (180,330) is exclusive;
		// (145,305) lies left of its scaled left edge at x=150, so it is still red.
		assertEquals(0xff0000ff, screen.getPixel(178, 328));
		assertEquals(0xffff0000, screen.getPixel(145, 305));

		// KEYCODE_DPAD_UP arrives as -1 and KEYCODE_5 as 53, the MIDP code for the '5' key; a down
		// event gives keyPressed and an up event gives keyReleased.
		view.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		view.onKeyUp(KeyEvent.KEYCODE_5, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_5));
		// Touch coordinates are divided by 1.5: (300,150) becomes (200,100), (303,153) becomes
		// (202,102) and (306,156) becomes (204,104).
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 150, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 303, 153, 0));
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 306, 156, 0));
		assertEquals("[press -1, release 53, down 200,100, drag 202,102, up 204,104]", events.toString());
	}

	@Test
	public void keyAndTouchMapping() {
		int[][] keys = { { KeyEvent.KEYCODE_DPAD_DOWN, -2 }, { KeyEvent.KEYCODE_DPAD_LEFT, -3 },
				{ KeyEvent.KEYCODE_DPAD_RIGHT, -4 }, { KeyEvent.KEYCODE_DPAD_CENTER, -5 },
				{ KeyEvent.KEYCODE_0, Canvas.KEY_NUM0 }, { KeyEvent.KEYCODE_9, Canvas.KEY_NUM9 },
				{ KeyEvent.KEYCODE_STAR, Canvas.KEY_STAR }, { KeyEvent.KEYCODE_POUND, Canvas.KEY_POUND }, { KeyEvent.KEYCODE_L, -6 },
				{ KeyEvent.KEYCODE_R, -7 }, { KeyEvent.KEYCODE_SEARCH, -7 }, { KeyEvent.KEYCODE_A, 0 } };
		// Each pair maps an Android key code to the MIDP code the canvas sees; KEYCODE_A has no
		// mapping and gives 0, and both KEYCODE_R and KEYCODE_SEARCH give -7.
		for (int[] k : keys)
			assertEquals(k[1], CanvasImpl.getJ2meKeyCode(k[0]));
		// an unmapped key is left to the view; repeats are not passed on
		assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// Only the press and the release reach the canvas, each as -6; the repeat adds nothing, as
		// the expected string shows.
		VM.onKeyEvent(KeyEvent.KEYCODE_L, CanvasImpl.STATES_PRESS);
		VM.onKeyEvent(KeyEvent.KEYCODE_L, CanvasImpl.STATES_REPEATED);
		VM.onKeyEvent(KeyEvent.KEYCODE_L, CanvasImpl.STATES_RELEASE);
		// drags pass only when the config asks; of two pointers only the last one is passed
		GameConfig.passMoveTouchEvent = false;
		// The finally block restores the flag even if the call throws, because later tests share
		// this static config.
		try {
			view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 30, 30, 0));
		} finally {
			GameConfig.passMoveTouchEvent = true;
		}
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 15;
		coords[0].y = 30;
		coords[1].x = 150;
		coords[1].y = 300;
		// Two pointers are down; the last one, at (150,300), scales to the single event "down
		// 100,200", and the first one, at (15,30), is not passed on.
		VM.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertEquals("[press -6, release -6, down 100,200]", events.toString());

		Canvas c = (Canvas) VM.getDisplay().getCurrent();
		// -1, the code that DPAD_UP produced, maps to UP; KEY_NUM5 maps to FIRE; KEY_NUM0 maps to
		// no game action at all.
		assertEquals(Canvas.UP, c.getGameAction(-1));
		assertEquals(Canvas.FIRE, c.getGameAction(Canvas.KEY_NUM5));
		assertEquals(0, c.getGameAction(Canvas.KEY_NUM0));
	}
}

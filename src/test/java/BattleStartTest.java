import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.selnorex.vm.VM;
import com.selnorex.vm.VMTestRunner;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

/** The MIDlet starts the battle; the pack, both image formats and the composed fighter. */
@RunWith(VMTestRunner.class)
public class BattleStartTest {

	/** Starts the MIDlet as the activity does, then pauses it, so a test drives the ticks. */
	static void startBattle() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The screen is 360 by 640 at scale 1, the size that paint() and the pixel indexes assume.
		VM.init(activity, 360, 640, 1f, 1f);
		VM.setMediaCachePath(activity.getCacheDir() + "/");
		// Shadowed players report a 100 ms duration and no preparation delay, so sound cues start
		// at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		// These statics would otherwise carry message state over from an earlier test.
		BattleMessages.flags = 0;
		BattleMessages.timer = 0;
		VM.loadApp("tnawrestling");
		VM.onStart();
		VM.onPause();
	}

	static int[] paint() {
		Image shot = Image.createImage(360, 640);
		((GameCanvas) VM.getDisplay().getCurrent()).paint(shot.getGraphics());
		return pixels(shot, 360, 640);
	}

	static int[] pixels(Image img, int w, int h) {
		int rgb[] = new int[w * h];
		// The scan width is w, so the pixel at (x, y) sits at index y * w + x.
		img.getRGB(rgb, 0, w, 0, 0, w, h);
		return rgb;
	}

	static boolean shows(int rgb[], int colour) {
		for (int i = 0; i < rgb.length; i++)
			if (rgb[i] == (0xFF000000 | colour))
				return true;
		return false;
	}

	@Test
	public void startShowsBothFightersOnTheArena() {
		startBattle();
		assertTrue(VM.getDisplay().getCurrent() instanceof GameCanvas);
		assertEquals(65, GameCanvas.screenState);
		assertEquals("FIGHT!", UnitManager.message);
		int rgb[] = paint();
		assertTrue(shows(rgb, 0xA8A8B0));   // arena mat
		assertTrue(shows(rgb, 0xE8B888));   // fighter A: skin (base part)
		assertTrue(shows(rgb, 0xE0A000));   // fighter A: singlet, palette frame 7
		assertTrue(shows(rgb, 0x30C030));   // fighter B: gloves (its sheet)
		assertTrue(UnitManager.units[0].getX() < UnitManager.units[1].getX());
		assertEquals(0, UnitManager.units[0].facing);   // facing each other: B is drawn mirrored
		assertEquals(2, UnitManager.units[1].facing);
	}

	@Test
	public void loopRunsWhileStartedAndStopsOnPause() throws Exception {
		startBattle();
		int tick = GameCanvas.currentTick();
		// Resuming and starting run the loop thread again; 300 ms of it must advance the tick, and
		// 200 ms paused must not.
		VM.onResume();
		VM.onStart();
		Thread.sleep(300);
		VM.onPause();
		assertTrue(GameCanvas.currentTick() > tick);
		tick = GameCanvas.currentTick();
		Thread.sleep(200);
		assertEquals(tick, GameCanvas.currentTick());
	}

	@Test
	public void composedFighterKeepsTheBaseUnderKeyColour() {
		startBattle();
		FrameImages a = GameCanvas.renderers[14].frameSets[7];
		// The indexes below assume a frame 64 pixels wide.
		int rgb[] = pixels(a.frames[0], a.width, a.height);
		assertEquals(0xFF302010, rgb[1 * 64 + 1]);     // hair over the head
		assertEquals(0xFFE8B888, rgb[10 * 64 + 5]);    // base skin where the parts are key colour
		assertEquals(0xFFD02020, rgb[25 * 64 + 20]);   // trunks over the torso
		assertEquals(0xFFF0F0F0, rgb[5 * 64 + 58]);    // gloves, frame 7 of their part
		assertEquals(0, rgb[35 * 64 + 5] >>> 24);      // key colour everywhere: transparent
	}

	@Test
	public void readsBothImageFormatsFromThePack() {
		startBattle();
		SpriteRenderer bank = GameCanvas.renderers[14];
		bank.current = 2;
		GameCanvas.loadLayer("mw", 37, GameCanvas.slotOffsets, 5, 14, true, true, true);
		FrameImages part = bank.frameSets[2];   // format 32, eight palettes, kept for compositing
		assertEquals(32, part.format);
		assertEquals(8, part.frameCount);
		assertEquals(64 * 40, part.data.length);
		// Palette entries carry alpha, and this one is fully transparent.
		assertEquals(0x00FF00FF, part.palette[3][0]);
		GameCanvas.loadLayer("mw", 37, GameCanvas.slotOffsets, GameCanvas.ARENA, 14, false, true, true);
		FrameImages arena = bank.frameSets[2];  // format 0: a PNG, its size from its header
		assertEquals(0, arena.format);
		assertEquals(760, arena.width);
		assertEquals(480, arena.height);
		// The centre pixel of the 760 by 480 arena is the mat colour.
		assertEquals(0xFFA8A8B0, pixels(arena.frames[0], 760, 480)[240 * 760 + 380]);
	}
}

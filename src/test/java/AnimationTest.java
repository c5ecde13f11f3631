import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnorex.vm.VMTestRunner;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The sprite bank's sequences and frames, and AnimState's timing and switching over them. */
@RunWith(VMTestRunner.class)
public class AnimationTest {

	SpriteRenderer bank;

	@Before
	public void setUp() {
		BattleStartTest.startBattle();
		// Slot 14 holds the fighters' sprite bank that setUp has loaded.
		bank = GameCanvas.renderers[14];
	}

	@Test
	public void paintPlacesPartsAroundTheAnchorAndMirrors() {
		bank.current = 8;                                 // fighter B's sheet
		Image img = Image.createImage(100, 100);
		bank.paint(img.getGraphics(), 0, 50, 99, 0);     // glove tile at 27, 54 less the anchor 20, 96
		int rgb[] = BattleStartTest.pixels(img, 100, 100);
		// Without mirroring, the glove colour lands at x 60 and x 36 stays empty; mirroring swaps
		// the two.
		assertEquals(0xFF30C030, rgb[60 * 100 + 60]);
		assertEquals(0, rgb[60 * 100 + 36]);
		img = Image.createImage(100, 100);
		bank.paint(img.getGraphics(), 0, 50, 99, 1);     // mirrored: x 50 - 7 - 10
		rgb = BattleStartTest.pixels(img, 100, 100);
		assertEquals(0xFF30C030, rgb[60 * 100 + 36]);
		assertEquals(0xFF2040E0, rgb[60 * 100 + 60]);    // the back leg's trunks, mirrored
	}

	@Test
	public void oneShotPinsAtItsEndAndLoopWraps() {
		// This state is built over bank 14, the same one used by setUp.
		AnimState s = new AnimState(14);
		s.restart((short) 2, false);                     // strike: 3 + 5 + 3 ticks
		assertEquals(11, s.sequenceDuration());
		for (int i = 0; i < 3; i++)
			s.tick();
		assertEquals(3, s.tick);
		assertFalse(s.finished);
		for (int i = 0; i < 20; i++)
			s.tick();
		// A one-shot sequence stops at its full length of 11 ticks and stays finished.
		assertTrue(s.finished);
		assertEquals(11, s.tick);
		s.restart((short) 0, true);                      // stand: 10 + 10, looping
		for (int i = 0; i < 21; i++)
			s.tick();
		// A looping sequence wraps: 21 ticks over a 20-tick loop leaves tick 1, and finished is
		// set once the end has passed.
		assertTrue(s.finished);
		assertEquals(1, s.tick);
		s.flags = 0x100;                                 // held
		// With the held flag set, tick does not advance.
		s.tick();
		assertEquals(1, s.tick);
	}

	@Test
	public void switchingKeepsTheTimeOffset() {
		AnimState s = new AnimState(14);
		s.restart((short) 1, true);                      // walk: 3 ticks a frame
		for (int i = 0; i < 7; i++)
			s.tick();
		s.switchTo((short) 1, true);                     // same sequence: untouched
		assertEquals(7, s.tick);
		// Switching to another sequence keeps tick 7 instead of starting again at 0.
		s.switchTo((short) 3, false);                    // kick replays up to tick 7
		assertEquals(3, s.sequence);
		assertEquals(7, s.tick);
		assertFalse(s.finished);
		s.switchTo((short) 2, false);
		s.switchTo((short) 6, false);                    // hurt: 8 + 4 ticks, tick 7 is in frame 0
		assertEquals(7, s.tick);
		s.switchTo((short) 6, true);                     // same sequence, now looping: wraps at 12
		// It takes 12 - 7 = 5 more ticks to reach the loop end and wrap to 0.
		for (int i = 0; i < 5; i++)
			s.tick();
		assertEquals(0, s.tick);
	}
}

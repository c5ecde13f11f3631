/*
 * Tests the round's on-screen messages. A knockout shows K.O.!, starts the strike's sound cue, and
 * after 60 ticks begins the next round with FIGHT!, full health and a reset position. Hints rotate
 * every HINT_DELAY ticks; the player being hurt restarts the delay, and a player grapple sets bit
 * 0 of BattleMessages.flags, which stops the rotation. Each test starts from a freshly started,
 * paused battle with the opponent's stamina at zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnorex.vm.VMTestRunner;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The round's messages through the message stack, hints, and the sound cue. */
@RunWith(VMTestRunner.class)
public class MessagesTest {

	@Before
	public void setUp() {
		BattleStartTest.startBattle();
		UnitManager.setUnitField(1, 41, 0);             // an exhausted opponent only waits
	}

	static void ticks(int n) {
		for (int i = 0; i < n; i++)
			GameCanvas.update();
	}

	@Test
	public void knockoutEndsTheRoundWithMessagesAndSound() {
		assertEquals(0xFF000000, BattleStartTest.paint()[140 * 360 + 25]);   // the FIGHT! panel
		// Health 50 is below the 60 that one strike removes (1000 to 940 in BattleKeysTest), so
		// this strike ends the round.
		UnitManager.setUnitField(1, 42, 50);
		UnitManager.performAction(0, 42);
		assertEquals(Player.STARTED, GameCanvas.cue.getState());              // the strike's cue
		GameCanvas.update();
		assertEquals("K.O.!", UnitManager.message);
		int round = BattleScreen.turnCounter;
		ticks(60);
		assertEquals(round + 1, BattleScreen.turnCounter);
		assertEquals("FIGHT!", UnitManager.message);
		assertEquals(1000, UnitManager.getUnitField(1, 42));
		assertEquals(40, UnitManager.getUnitX(1));
		ticks(40);
		assertTrue(BattleStartTest.paint()[140 * 360 + 25] != 0xFF000000);   // the panel has gone
	}

	@Test
	public void hintsRotateUntilThePlayerGrapples() {
		ticks(BattleMessages.HINT_DELAY);
		assertEquals("5 / FIRE: STRIKE", UnitManager.message);
		ticks(BattleMessages.HINT_DELAY);
		assertEquals("2 / UP: KICK", UnitManager.message);
		UnitManager.performAction(1, 42);              // the player is hurt: the delay restarts
		ticks(BattleMessages.HINT_DELAY - 1);
		assertEquals("2 / UP: KICK", UnitManager.message);
		// Moving A to B's x of 40 makes the grapple (action 16) start at once instead of waiting
		// for a walk.
		UnitManager.setUnitX(0, 40);
		UnitManager.performAction(0, 16);
		assertEquals(1, BattleMessages.flags & 1);
		ticks(2 * BattleMessages.HINT_DELAY);
		assertEquals("2 / UP: KICK", UnitManager.message);
	}
}

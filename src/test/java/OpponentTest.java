import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnorex.vm.VMTestRunner;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The opponent's script, walking along a path, and the rules under them. */
@RunWith(VMTestRunner.class)
public class OpponentTest {

	static int roll;

	@Before
	public void setUp() {
		BattleStartTest.startBattle();
	}

	@Test
	public void opponentActsWithoutInput() {
		// The seed makes the opponent's choices repeat from run to run.
		GameCanvas.random = new Random(7);
		int ticks = 0;
		// The loop is bounded at 200 ticks so an opponent that never acts fails the test instead
		// of hanging.
		while (UnitManager.getUnitField(1, 0) == GameCanvas.STAND && ticks++ < 200)
			GameCanvas.update();
		assertTrue(UnitManager.getUnitField(1, 0) != GameCanvas.STAND);
		assertEquals(80, Vm.code[0]);                   // the battle, as the script sees it
		assertEquals(200, Vm.code[1]);
	}

	@Test
	public void grappleWalksUpAlongThePathThenActs() {
		UnitManager.setUnitField(1, 41, 0);             // an exhausted opponent only waits
		UnitManager.performAction(0, 16);
		assertEquals(16, BattleScreen.pendingAction);        // from afar the grapple waits for the walk
		GameCanvas.update();
		assertEquals(GameCanvas.WALK, UnitManager.getUnitField(0, 0));
		assertEquals(1000, UnitManager.getUnitField(1, 42));
		int ticks = 0;
		// The loop is bounded at 100 ticks so a walk that never ends fails the test instead of
		// hanging.
		while (BattleScreen.walkingUnit == 0 && ticks++ < 100)
			GameCanvas.update();
		// A walking unit of -1 and an empty path mean the walk is over.
		assertEquals(-1, BattleScreen.walkingUnit);
		assertEquals(0, BattleScreen.pathLen);
		assertEquals(16, UnitManager.getUnitField(0, 0));
		assertEquals(0, BattleScreen.selected);          // a joint animation of both fighters
		assertEquals(17, UnitManager.getUnitField(1, 0));
		// That is 1000 less 150 for the grapple, dealt only once the walk has ended.
		assertEquals(850, UnitManager.getUnitField(1, 42));
	}

	@Test
	public void aFighterBackedToTheEdgePushesTheOtherAndBothStayInView() {
		UnitManager.setUnitField(1, 41, 0);             // an exhausted opponent only waits
		UnitManager.setUnitX(0, -115);                 // both at A's x, as after a grapple
		UnitManager.setUnitX(1, -115);
		UnitManager.performAction(1, 42);              // B faces right; A reels back 2 a tick
		assertEquals(0, UnitManager.units[1].facing);
		for (int i = 0; i < 20; i++)
			GameCanvas.update();
		assertEquals(-115, UnitManager.getUnitX(0));
		// B stops 24 to the right of A, who is held at the edge.
		assertEquals(-115 + 24, UnitManager.getUnitX(1));
		assertEquals(2, UnitManager.units[1].facing);   // B has turned to A
		assertEquals(40, UnitManager.units[0].getX());  // the view stops with the edge 40 pixels in
		UnitManager.setUnitX(0, 0);
		UnitManager.setUnitX(1, 96);
		UnitManager.performAction(1, 42);
		for (int i = 0; i < 20; i++)
			GameCanvas.update();
		// A stops at -4, exactly 100 from B at 96.
		assertEquals(-4, UnitManager.getUnitX(0));      // backing off stops 100 units away
		assertEquals(96, UnitManager.getUnitX(1));
	}

	static int choose(int distance, int stamina, int pick) {
		roll = pick;
		// nextInt returns the fixed roll, so the test chooses the script's weighted pick by hand.
		GameCanvas.random = new Random() {
			public int nextInt() {
				return roll;
			}
		};
		// The script reads distance from code[0] and stamina from code[1].
		Vm.code[0] = distance;
		Vm.code[1] = stamina;
		return Vm.execute();
	}

	@Test
	public void scriptChoosesByWeightAndConditions() {
		// block 0: attack 5 (to block 1), grapple 2, wait 3, step in 0; block 1: strike 3, kick 2
		assertEquals(42, choose(40, 200, 0));
		assertEquals(6, choose(40, 200, 3));     // block 1 rolls 3 of 5: kick
		assertEquals(16, choose(40, 200, 5));
		assertEquals(-1, choose(40, 200, 9));    // wait
		// Without the attack the order is grapple on rolls 0-1, wait on 2-4 and step in on 5-9.
		assertEquals(16, choose(60, 200, 0));    // distance over 50 drops the attack...
		assertEquals(5, choose(60, 200, 9));     // ...and adds 5 to the step in
		assertEquals(-1, choose(60, 200, 4));
		// With grapple raised to 5, it now covers rolls 0-4.
		assertEquals(16, choose(100, 200, 4));   // distance over 80 adds 3 to grapple
		assertEquals(-1, choose(100, 30, 0));    // stamina under 40 forces the wait
	}

	@Test
	public void clampTargetFindsTheNearestPointInside() {
		assertFalse(BattleScreen.clampTarget(115, -115));
		assertEquals(-1, BattleScreen.clampAxis);
		// Only the first coordinate is outside, so it is pulled in to 115 and clampAxis reports 0.
		assertTrue(BattleScreen.clampTarget(130, 20));
		assertEquals(115, UnitManager.bounds[0]);
		assertEquals(20, UnitManager.bounds[2]);
		assertEquals(0, BattleScreen.clampAxis);
		// -200 is below -115, so the second coordinate is pulled in and clampAxis reports 2.
		assertTrue(BattleScreen.clampTarget(-10, -200));
		assertEquals(-10, UnitManager.bounds[0]);
		assertEquals(-115, UnitManager.bounds[2]);
		assertEquals(2, BattleScreen.clampAxis);
	}
}

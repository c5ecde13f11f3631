import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.selnorex.vm.VM;
import com.selnorex.vm.VMTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Keys become key masks and actions; the action rules of the battle tables. */
@RunWith(VMTestRunner.class)
public class BattleKeysTest {

	@Before
	public void setUp() {
		BattleStartTest.startBattle();
	}

	static void key(int code) {
		// The key is pressed and then one update runs, so the action is taken in that same frame.
		VM.getScreenManager().getCanvasImpl().onKeyDown(code, null);
		GameCanvas.update();
	}

	@Test
	public void fireStrikesAndTheOpponentsBarDrops() {
		UnitManager.setUnitField(1, 41, 0);                      // an exhausted opponent only waits
		// The pixel at x 345, row 75 lies in the opponent's bar, which is still full before the
		// strike.
		assertEquals(0xFF2040E0, BattleStartTest.paint()[75 * 360 + 345]);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(42, UnitManager.getUnitField(0, 0));
		assertEquals(2, UnitManager.units[0].state.sequence);   // the strike animation
		assertEquals(192, UnitManager.getUnitField(0, 41));      // stamina spent
		assertEquals(43, UnitManager.getUnitField(1, 0));        // the reaction
		// That is 1000 less the strike's 60.
		assertEquals(940, UnitManager.getUnitField(1, 42));      // damage
		assertEquals(10, UnitManager.getUnitField(0, 45));
		int x = UnitManager.getUnitX(1);
		GameCanvas.update();
		assertEquals(x + 2, UnitManager.getUnitX(1));           // knocked back, away from A
		assertEquals(0xFF404040, BattleStartTest.paint()[75 * 360 + 345]);
		for (int i = 0; i < 20; i++)
			GameCanvas.update();
		assertEquals(2, UnitManager.getUnitField(0, 0));         // back to standing
		x = UnitManager.getUnitX(0);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);                        // B is on the right: a step in
		assertEquals(5, UnitManager.getUnitField(0, 0));
		assertEquals(x + 2, UnitManager.getUnitX(0));
	}

	@Test
	public void keyMasksPickActionsFromTheUnitsTypeRow() {
		// The two arrays pair up by index; -1 means the type row has no action for that mask.
		int masks[] = {2, 4, 8, 16, 32, 1, 64};
		int actions[] = {42, 6, 5, 7, 16, -1, -1};
		for (int i = 0; i < masks.length; i++)
			assertEquals(actions[i], UnitManager.findAction(0, masks[i]));
		UnitManager.setUnitField(0, 0, 42);                     // a strike takes no keys
		assertEquals(-1, UnitManager.findAction(0, 2));
	}

	@Test
	public void kickDamageTakesTheAttackersStrengthBonus() {
		UnitManager.performAction(0, 6);
		// The kick's base damage of 90 is raised by 20 percent to 108, which leaves 892.
		assertEquals(1000 - 90 * 120 / 100, UnitManager.getUnitField(1, 42));
		assertEquals(188, UnitManager.getUnitField(0, 41));
		assertEquals(15, UnitManager.getUnitField(0, 45));
	}
}

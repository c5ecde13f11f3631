/*
 * Keeps the state of two battle units and one cursor, turns input keys into actions, applies those
 * actions and draws the matching sprites. Each unit's numbers live in unitData at unit*71, with
 * its integer world position in fields 2–4 and a 12-bit fixed-point copy in fields 5–7; per-type
 * numbers come from typeTable at type*135. Input flows through findAction, dispatchAction,
 * performAction and then executeMove. executeMove writes the new action into field 0, updates
 * BattleScreen.frameIds and calls applyStates, so that drawUnits paints the new frames. World x
 * and z map to screen pixels through setScreenOffset and back through setOffsetFromScreen. Their
 * results land in the shared offset and bounds arrays, so a caller must read each result before
 * the next conversion overwrites it.
 */
import javax.microedition.lcdui.Graphics;

final class UnitManager {
	/**
	 * Upper bound on frame ids; drawUnits skips painting for a frame id outside 0 to typeCount-1.
	 */
	static byte typeCount;
	static byte[][] frames;
	static byte[][] slotParts;
	static byte[][] altFrames;
	public static byte[][] sprites;
	public static byte[] spriteFlags;
	/**
	 * Sprites for unit 0 and unit 1. initUnits creates them and releaseUnits nulls them.
	 */
	static Sprite[] units;
	static int attrTable[];
	/**
	 * Number of rows of actionTable[frameId] that are in use; every loop over a frame's entries
	 * stops here.
	 */
	static byte entryCounts[];
	/**
	 * Per frame id, rows of {sequence id, role, flag}. Role 0 paints the unit itself, 1 its
	 * partner, 2 cursorA and 3 cursorB. A flag of 1, or any positive value, mirrors the part in
	 * computeBounds and computeOffset.
	 */
	static short actionTable[][][];
	public static int spriteIndexA;
	static int spriteIndexB;
	static String message;
	static String caption;
	static byte extraFlags[];
	/**
	 * 135 shorts per type or action id. Field 17 holds bit flags, field 18 counts the key triples
	 * that start at field 19, and field 49 counts the target-specific groups of 17 shorts that
	 * start at field 50.
	 */
	static short typeTable[];
	/**
	 * Two rows of four values; resetState sets every entry to 4, and loadMessage copies row 0 into
	 * row 1.
	 */
	static byte timers[][];
	static byte flags3[];
	static int bonusT;
	static int bonusS;
	static int bonusR;
	static int opponentDamageScale;
	static int opponentLateStaminaScale;
	static int opponentBonusScale;
	static int opponentStaminaScale;
	/**
	 * When this is zero, initFreeList leaves freeList null instead of building a chain.
	 */
	static int stackDepth;
	static int flagW;
	/**
	 * Current frame id for slots 0 and 1 (the units) and slot 2 (cursorA); initUnits sets all
	 * three to -1, which applyStates treats as changed on the next call.
	 */
	static byte slotType[];
	/**
	 * Role of the last entry applied to each slot by applyStates; drawUnits matches entries
	 * against it when no unit is selected.
	 */
	static byte slotSubtype[];
	/**
	 * Chain in which entry i holds i+1 and the last entry holds -1.
	 */
	static int freeList[];
	static int stackIndex;
	static int extraValues[];
	static int moreValues[];
	// 71 ints per unit
	static int unitData[];
	/**
	 * Output of setScreenOffset and computeOffset: [0] is screen x and [1] is screen y.
	 */
	static int offset[];
	/**
	 * Output of setOffsetFromScreen: [0] is world x, [1] is 0 and [2] is world z. After
	 * BattleScreen.clampTarget returns true, callers read [0] and [2] as the corrected point.
	 */
	static int bounds[];
	/**
	 * Output of computeBounds, in world units.
	 */
	static int boundingBox[];

	/**
	 * Detaches each sprite from the renderer bank it points to and drops its buffers, so that
	 * initUnits can build fresh sprites. Both slots end up null whether or not they were set.
	 */
	public static void releaseUnits() {
		for (int id = 0; id < 2; id++) {
			if (units[id] != null) {
				Sprite sprite = units[id];
				GameCanvas.renderers[sprite.bankIndex] = null;
				sprite.state = null;
				sprite.pixels = null;
				sprite.slotFrames = null;
				sprite.width = 0;
				sprite.height = 0;
			}
			units[id] = null;
		}
	}

	/**
	 * Builds a chain of n+1 links. For n = 3 the result is {1, 2, 3, -1}.
	 */
	static void initFreeList(int n) {
		if (stackDepth == 0) {
			freeList = null;
			return;
		}
		freeList = new int[n + 1];
		for (int i = 0; i < n; i++)
			freeList[i] = i + 1;
		freeList[n] = -1;
	}

	static void copyTimers(int src, int dst) {
		timers[dst][0] = timers[src][0];
		timers[dst][1] = timers[src][1];
		timers[dst][2] = timers[src][2];
		timers[dst][3] = timers[src][3];
	}

	/**
	 * No range check is made: a field of 71 or more writes into the next unit's block.
	 */
	public static void setUnitField(int unit, int field, int value) {
		unitData[unit * 71 + field] = value;
	}

	/**
	 * Writes only the integer fields 2–4; the fixed-point fields 5–7 keep their old values until
	 * applyScaledPosition or setUnitFixedPosition runs.
	 */
	public static void setUnitPosition(int unit, int x, int y, int z) {
		unitData[unit * 71 + 2] = x;
		unitData[unit * 71 + 3] = y;
		unitData[unit * 71 + 4] = z;
	}

	/**
	 * Places the unit's sprite at its projected screen point plus a drift of velocity times tick.
	 * Velocities in fields 18 and 19 are 12-bit fixed point, so velocityX 8192 at tick 3 gives
	 * 8192*3 >> 12 = 6 pixels.
	 */
	public static void applyUnitMotion(int unit, boolean flag) {
		setScreenOffset(getUnitX(unit), getUnitY(unit), getUnitZ(unit));
		int offsetX = offset[0];
		int offsetY = offset[1];
		int velocityX = getUnitField(unit, 18);
		int velocityY = getUnitField(unit, 19);
		int tick = 0;
		// The whole drift is skipped when field 18 is zero, even if field 19 is not.
		if (velocityX != 0) {
			if (units != null) {
				tick = units[unit].state.tick;
				// A looping sequence restarts its tick, so field 33 is used as a counter that
				// grows by one on each call and keeps the drift going across loops.
				if (units[unit].state.looping) {
					tick = getUnitField(unit, 33);
					setUnitField(unit, 33, tick + 1);
				}
			}
			offsetY += tick * velocityY >> 12;
			offsetX += (velocityX * tick) >> 12;
		}
		// When flag is true the camera view offset is added, turning the arena position into a
		// screen position.
		if (flag) {
			offsetX += BattleScreen.viewX;
			offsetY += BattleScreen.viewY;
		}
		units[unit].setPosition(offsetX, offsetY);
	}

	public static void drawUnits(Graphics graphics) {
		// A selected unit means a joint move: every entry of the selected unit's frame is painted,
		// including the partner's, and the partner's sequence and tick are copied so both stay in
		// step.
		if (BattleScreen.selected >= 0) {
			int frameId = slotType[BattleScreen.selected];
			int partner = BattleScreen.partnerOf(BattleScreen.selected);
			boolean hasCursor = hasActionType(frameId, 2);
			if (!hasCursor && BattleScreen.hasTarget && BattleScreen.cursorA.getY() < units[BattleScreen.selected].getY()) {
				BattleScreen.cursorA.paint(graphics, 0);
			}
			if (frameId >= 0 && frameId < typeCount) {
				// Entries are walked from last to first, so entry 0 is painted on top.
				for (int i = entryCounts[frameId] - 1; i >= 0; i--) {
					Sprite sprite = null;
					if (actionTable[frameId][i][1] == 0) {
						sprite = units[BattleScreen.selected];
					} else if (actionTable[frameId][i][1] == 1) {
						sprite = units[partner];
						sprite.state.sequence = units[BattleScreen.selected].state.sequence;
						sprite.state.tick = units[BattleScreen.selected].state.tick;
					} else if (actionTable[frameId][i][1] == 2) {
						if (BattleScreen.hasTarget) {
							sprite = BattleScreen.cursorA;
						}
					} else if (actionTable[frameId][i][1] == 3) {
						sprite = BattleScreen.cursorB;
						sprite.state.tick = units[BattleScreen.selected].state.tick;
					}
					if (sprite != null) {
						sprite.restartSequence(actionTable[frameId][i][0]);
						sprite.paint(graphics, 0);
					}
				}
			}
			if (!hasCursor && BattleScreen.hasTarget && BattleScreen.cursorA.getY() >= units[BattleScreen.selected].getY()) {
				BattleScreen.cursorA.paint(graphics, 0);
			}
		} else {
			// cursorA joins the depth sort only when there is a target and neither unit's frame
			// already paints it through a role-2 entry; otherwise only the two units are sorted.
			boolean noCursor = !BattleScreen.hasTarget || hasActionType(slotType[0], 2) || hasActionType(slotType[1], 2);
			int count = noCursor ? 2 : 3;
			Sprite[] sorted = new Sprite[count];
			int[] types = new int[count];
			int[] subtypes = new int[count];
			int n;
			for (n = 0; n < 2; n++) {
				sorted[n] = units[n];
				types[n] = slotType[n];
				subtypes[n] = slotSubtype[n];
			}
			if (n < count) {
				sorted[n] = BattleScreen.cursorA;
				types[n] = slotType[n];
				subtypes[n] = slotSubtype[n];
			}
			// sort by y so that nearer sprites are painted last
			for (int i = count; i > 1; i--) {
				for (int k = 0; k < i - 1; k++) {
					if (sorted[k].getY() > sorted[k + 1].getY()) {
						Sprite sprite = sorted[k];
						sorted[k] = sorted[k + 1];
						sorted[k + 1] = sprite;
						int tmp = types[k];
						types[k] = types[k + 1];
						types[k + 1] = tmp;
						tmp = subtypes[k];
						subtypes[k] = subtypes[k + 1];
						subtypes[k + 1] = tmp;
					}
				}
			}
			for (int i = 0; i < count; i++) {
				if (types[i] >= 0 && types[i] < typeCount) {
					for (int k = entryCounts[types[i]] - 1; k >= 0; k--) {
						// Only entries whose role matches the sprite's recorded subtype paint that
						// sprite. Role-2 and role-3 entries paint the cursors, with cursorB taking
						// the owner's tick.
						if (actionTable[types[i]][k][1] == subtypes[i]) {
							sorted[i].restartSequence(actionTable[types[i]][k][0]);
							sorted[i].paint(graphics, 0);
						} else if (actionTable[types[i]][k][1] == 2) {
							BattleScreen.cursorA.restartSequence(actionTable[types[i]][k][0]);
							BattleScreen.cursorA.paint(graphics, 0);
						} else if (actionTable[types[i]][k][1] == 3) {
							BattleScreen.cursorB.state.tick = sorted[i].state.tick;
							BattleScreen.cursorB.restartSequence(actionTable[types[i]][k][0]);
							BattleScreen.cursorB.paint(graphics, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * Applies a new set of frame ids: states[0] and states[1] for the units and states[2] for the
	 * cursor. Only slots whose id changed get new sprite frames, and slotType is then updated to
	 * match.
	 */
	public static void applyStates(int states[]) {
		int partner;
		boolean[] marks = new boolean[2];
		for (int i = 0; i < 2; i++)
			marks[i] = false;
		int type = getUnitField(0, 0);
		// State 7 refreshes the cursor frame even when it has not changed, but only while unit 0's
		// type is one of the listed ids.
		if (states[2] != slotType[2] || (states[2] == 7 && (type == 58 || type == 59 || type == 54 || type == 56
				|| type == 67 || type == 10 || type == 8 || type == 73 || type == 75))) {
			if (BattleScreen.hasTarget && states[2] >= 0) {
				for (int k = 0; k < entryCounts[states[2]]; k++) {
					if (actionTable[states[2]][k][1] == 2) {
						BattleScreen.cursorA.setFrame(actionTable[states[2]][k][0]);
						slotSubtype[2] = (byte) actionTable[states[2]][k][1];
						break;
					}
				}
			}
			slotType[2] = (byte) states[2];
		}
		for (int i = 0; i < 2; i++) {
			// A unit whose frame was already set through its partner's role-1 entry earlier in
			// this pass is skipped, so the partner's choice is not overwritten.
			if (marks[i] || states[i] == slotType[i]) {
				continue;
			}
			partner = BattleScreen.partnerOf(i);
			for (int k = 0; states[i] >= 0 && k < entryCounts[states[i]]; k++) {
				Sprite sprite = null;
				if (actionTable[states[i]][k][1] == 0) {
					sprite = units[i];
				} else if (actionTable[states[i]][k][1] == 1) {
					// The partner gets its frame, slot type and subtype from this unit's state,
					// and the loop continues without touching this unit's own subtype.
					marks[partner] = true;
					sprite = units[partner];
					slotType[partner] = (byte) states[i];
					sprite.setFrame(actionTable[states[i]][k][0]);
					slotSubtype[partner] = (byte) actionTable[states[i]][k][1];
					continue;
				} else if (actionTable[states[i]][k][1] == 2) {
					if (BattleScreen.hasTarget) {
						BattleScreen.cursorA.setFrame(actionTable[states[i]][k][0]);
						slotSubtype[2] = (byte) actionTable[states[i]][k][1];
					}
				} else if (actionTable[states[i]][k][1] == 3) {
					sprite = BattleScreen.cursorB;
				}
				if (sprite != null) {
					sprite.setFrame(actionTable[states[i]][k][0]);
					slotSubtype[i] = (byte) actionTable[states[i]][k][1];
				}
			}
			// Stored even when states[i] is negative, in which case no entry is applied and the
			// slot becomes empty.
			slotType[i] = (byte) states[i];
		}
	}

	/**
	 * Clears the part index and frame of each non-null row, then sets fixed defaults. Rows 1, 3, 4 and
	 * 5 must exist, or this throws.
	 */
	static void resetSlotParts() {
		for (int i = 0; i < 7; i++) {
			if (slotParts[i] == null)
				continue;
			for (int j = 0; j < 2; j++)
				slotParts[i][j] = 0;
		}
		// Rows 5, 3, 1 and 4 get fixed part and frame values after the clear; the values in other
		// rows stay 0.
		slotParts[5][0] = 2;
		slotParts[5][1] = 7;
		slotParts[3][0] = 2;
		slotParts[1][0] = 1;
		slotParts[4][1] = 7;
	}

	/**
	 * Raises stackDepth by one, rebuilds freeList for the new depth and applies
	 * freeList[stackDepth-2]. For stackDepth 2 this becomes 3, builds {1, 2, -1} and applies frame
	 * 2. Ids below 10 also load their message text first.
	 */
	static void pushStack(int id) {
		if (5 >= stackDepth) {
			if (10 > id)
				loadMessage(id);
			initFreeList(++stackDepth - 1);
			GameCanvas.applyFrame(freeList[stackDepth - 2]);
		}
		return;
	}

	/**
	 * Filters and rewrites an action before running it. A -1 result cancels the action. Some
	 * actions become a walk toward the target through BattleScreen.walkingUnit and Vm.step instead of
	 * running straight away.
	 */
	public static void performAction(int unit, int action) {
		// display and selected are reused as scratch variables throughout; they do not hold screen
		// or selection values.
		int display;
		int selected;
		int targetUnit = getUnitField(unit, 1);
		int x = getUnitX(unit);
		int z = getUnitZ(unit);
		int targetX = getUnitX(targetUnit);
		int targetZ = getUnitZ(targetUnit);
		// Action 22 counts repeats in field 70. The third repeat turns into action 28, cancels any
		// walk and resets the counter.
		if (action == 22) {
			BattleScreen.selected = -1;
			display = getUnitField(unit, 70) + 1;
			if (display > 2) {
				action = 28;
				BattleScreen.walkingUnit = -1;
				display = 0;
			}
			setUnitField(unit, 70, display);
		}
		if (action == 50) {
			// Action 50 is allowed only while the unit stands inside the 80 by 80 box centred on
			// the arena origin.
			if (x < -40 || x > 40 || (z > 0 ? z : -z) > 40) {
				action = -1;
			}
		}
		if (action == 48) {
			// Action 48 checks the target's x but the acting unit's own z.
			if (targetX > 50 || targetX < -50 || (z > 0 ? z : -z) > 40) {
				action = -1;
			}
		}
		if (action == 34 || action == 10) {
			if ((x > 0 ? x : -x) > 40 || (z > 0 ? z : -z) > 40) {
				action = -1;
			}
		}
		if (action == 89 && !isOutOfRange(x, z)) {
			action = -1;
		}
		// Actions 58 and 54 need a target of type 93. If the pair is more than 20 apart (distance
		// squared over 400, for example dx 15 and dz 15 give 450), the unit walks there first: the
		// action is parked in pendingAction, the target's fields 40 and 67 are set, and the direct
		// run is cancelled.
		if (action == 58 || action == 54) {
			if (getUnitField(targetUnit, 0) != 93) {
				action = -1;
			} else {
				display = targetX - x;
				selected = targetZ - z;
				if (display * display + selected * selected > 400) {
					BattleScreen.walkingUnit = unit;
					BattleScreen.pendingAction = action;
					BattleScreen.pathLen = 1;
					BattleScreen.pathIndex = -1;
					BattleScreen.path[0] = 5;
					Vm.step(unit);
					setUnitField(targetUnit, 40, 20000);
					setUnitField(targetUnit, 67, 1);
					action = -1;
				}
			}
		}
		if (BattleScreen.selected == unit) {
			BattleScreen.selected = -1;
		}
		// An exhausted unit has weak variants forced on it: 4 becomes 103, types 3 and 102 become
		// 102, and 94 becomes 100. A cancelled -1 passes through unchanged.
		if (isExhausted(unit)) {
			display = action;
			if (display == 4) {
				display = 103;
			}
			if (isSpecialType(display)) {
				display = 102;
			}
			action = display == 94 ? 100 : display;
		}
		if (getUnitField(unit, 66) >= 3) {
			BattleScreen.selectUnit(unit);
		}
		// Field 65 equal to 1 swaps actions 4 and 16 for their variants 18 and 20.
		if (getUnitField(unit, 65) == 1) {
			if (action == 4) {
				action = 18;
			} else if (action == 16) {
				action = 20;
			}
		}
		if (action < 0)
			return;
		display = getUnitX(unit);
		selected = getUnitX(targetUnit);
		if ((action != 73 && action != 67 && action != 16 && action != 20)
				|| (display - selected > 0 ? display - selected : -(display - selected)) <= 0) {
			// Action 28 adds its damage to the target's running total in field 63. A total below
			// 30, for example 10 already stored plus 12, downgrades the action to 30.
			if (action == 28) {
				BattleScreen.selected = -1;
				if (!isExhausted(targetUnit)) {
					int damage = calcDamage(29, unit, getTypeValue(action, 17), getUnitField(unit, 54));
					damage += getUnitField(targetUnit, 63);
					setUnitField(targetUnit, 63, damage);
					if (30L > damage) {
						action = 30;
					}
				}
			}
			if (action >= 0) {
				display = getUnitField(unit, 0);
				// The follow-up action from type field 11 is run on the target only if this unit's
				// move ran. addDamage applies only when both moves ran and field 35, which
				// executeMove sets from type field 3, is negative.
				if (executeMove(unit, action)) {
					selected = getTypeValue(action, 11);
					if (selected >= 0 && executeMove(targetUnit, selected) && getUnitField(unit, 35) < 0) {
						addDamage(unit, action);
					}
				}
				// A plain action 0 from a non-special type makes the target answer with action 1
				// through a recursive call.
				if (action == 0 && !isSpecialType(display)) {
					setUnitField(unit, 13, 1);
					performAction(targetUnit, 1);
				}
				// When both current frames have a single entry, neither unit leads a joint move,
				// so the selection is cleared and both are marked active.
				if (getActionCount(0) == 1 && getActionCount(1) == 1) {
					BattleScreen.selected = -1;
					BattleScreen.active[0] = BattleScreen.active[1] = true;
				}
			}
			return;
		}
		// Deferred action: the unit walks along a one-step path with code 5 and pendingAction is
		// run later.
		BattleScreen.walkingUnit = unit;
		BattleScreen.pendingAction = action;
		BattleScreen.pathLen = 1;
		BattleScreen.pathIndex = -1;
		BattleScreen.path[0] = 5;
		Vm.step(unit);
	}

	/**
	 * World to screen: x scales by 320/115 and z by 190/115, minus the height. x = 115 gives 320,
	 * and z = -115 with y = 0 gives -190. Integer division truncates toward zero.
	 */
	public static void setScreenOffset(int x, int y, int z) {
		offset[0] = 320 * x / 115;
		offset[1] = 190 * z / 115 - y;
	}

	/**
	 * Takes 12-bit fixed-point values, so 4096 is one world unit; applyScale then derives the
	 * integer fields 2–4.
	 */
	public static void setUnitFixedPosition(int unit, int x, int y, int z) {
		unitData[unit * 71 + 5] = x;
		unitData[unit * 71 + 6] = y;
		unitData[unit * 71 + 7] = z;
		applyScale(unit);
	}

	public static void setUnitLooping(int unit, boolean looping) {
		units[unit].setLooping(looping);
	}

	public static int getUnitField(int unit, int field) {
		return unitData[unit * 71 + field];
	}

	/**
	 * Resets the per-battle text, flags, timers, slot parts and BattleScreen counters to their
	 * starting values.
	 */
	static void resetState() {
		message = "";
		for (int i = 0; i < 3; i++)
			flags3[i] = 0;
		for (int i = 0; i < 4; i++) {
			timers[0][i] = 4;
			timers[1][i] = 4;
		}
		BattleScreen.dragCount = 0;
		resetSlotParts();
		BattleScreen.level = 0;
		BattleScreen.nextScreen = 0;
		BattleScreen.turnCounter = 0;
		BattleScreen.flagD = false;
	}

	/**
	 * Applies the link at stackIndex without changing stackIndex or stackDepth. Ids below 10 load
	 * their message first.
	 */
	static void popStack(int id) {
		if (5 > stackIndex) {
			if (10 > id)
				loadMessage(id);
			GameCanvas.applyFrame(freeList[stackIndex]);
		}
		return;
	}

	/**
	 * The deltas are fixed point, so a dx of 4096 moves the unit one world unit along x.
	 */
	public static void addUnitFixedPosition(int unit, int dx, int dy, int dz) {
		unitData[unit * 71 + 5] += dx;
		unitData[unit * 71 + 6] += dy;
		unitData[unit * 71 + 7] += dz;
		applyScale(unit);
	}

	/**
	 * Base damage comes from type field 15. Flag 1024 or 512 scales it by a percentage bonus from
	 * attrTable (17 ints per stat row), and flag 256 can apply bonus 13 a second time. When the
	 * attacker is unit 1, the result is also multiplied by opponentDamageScale/65536. The cast to short truncates
	 * large values.
	 */
	private static int calcDamage(int skillId, int attacker, int typeFlag, int statId) {
		int value = getTypeValue(skillId, 15);
		// Flag 1024 takes precedence over 512, and 256 stacks on either. With a base of 50 and a
		// bonus of 20 the value becomes 50*120/100 = 60. A scale of 49152 then gives 60*49152 >>
		// 16 = 45.
		if ((typeFlag & 1024) != 0)
			value = value * (100 + attrTable[statId * 17 + 15]) / 100;
		else if ((typeFlag & 512) != 0)
			value = value * (100 + attrTable[statId * 17 + 13]) / 100;
		if ((typeFlag & 256) != 0)
			value = value * (100 + attrTable[statId * 17 + 13]) / 100;
		return (short) (attacker == 1 ? ((value * opponentDamageScale) >> 16) : value);
	}

	/**
	 * Turns a key into an action and filters it. In bonus mode only the touched key's action
	 * passes, with 42 also accepted for touched key 34.
	 */
	public static void dispatchAction(int unit, int key) {
		int action = findAction(unit, key);
		if (key == -1)
			action = -1;
		if (!BattleScreen.inBonus || BattleScreen.touchedKey == -1 || BattleScreen.touchedKey == action
				|| (action == 42 && BattleScreen.touchedKey == 34)) {
			// Choosing action 0 while in a special type clears the running damage total in field
			// 63.
			if (action == 0 && isSpecialType(getUnitField(unit, 0)))
				setUnitField(unit, 63, 0);
			// Actions with flag 8192 are barred in game modes 0 and 3.
			if (action != -1 && (getTypeValue(action, 17) & 8192) != 0
					&& (BattleScreen.gameMode == 3 || BattleScreen.gameMode == 0))
				action = -1;
			int dx = getUnitX(0);
			int dz = getUnitZ(0);
			int otherX = getUnitX(1);
			int otherZ = getUnitZ(1);
			dx -= otherX;
			dz -= otherZ;
			// Action 56 needs the two units within 20 of each other. The distance is measured
			// between units 0 and 1 whichever of them acts.
			if (action == 56 && dx * dx + dz * dz > 400)
				action = -1;
			if (action >= 0)
				performAction(unit, action);
		}
	}

	/**
	 * True when unit 0's type lists action 3, either among its general key triples or in a group
	 * for the current target's type. Each group of 17 shorts holds the target type, a count and up
	 * to five triples.
	 */
	public static boolean hasPendingAction() {
		int type = getUnitField(0, 0);
		int count = getTypeValue(type, 18);
		for (int i = 0; i < count; i++) {
			if (getTypeValue(type, i * 3 + 19) == 3)
				return true;
		}
		int target = getUnitField(getUnitField(0, 1), 0);
		int num = getTypeValue(type, 49);
		int j = 50;
		for (int n = 0; n < num; n++, j += 17) {
			if (getTypeValue(type, j) != target)
				continue;
			for (int k = 0, size = getTypeValue(type, j + 1); k < size; k++) {
				if (getTypeValue(type, j + 2 + k * 3) == 3)
					return true;
			}
		}
		return false;
	}

	static boolean isSpecialType(int type) {
		return type == 3 || type == 102;
	}

	/**
	 * Returns 0 or 2, with 2 meaning the sprite faces the other way. Unless disabled, it also
	 * stores the matching sign in field 31 as -4096 for 2 and 4096 for 0.
	 */
	public static int computeFacing(int unit) {
		int dir = 0;
		boolean applyFacing = true;
		int type = getUnitField(unit, 0);
		int flags = getTypeValue(type, 17);
		int target = getUnitField(unit, 1);
		int targetType = getUnitField(target, 0);
		if ((flags & 1024) != 0)
			applyFacing = false;
		int ux = getUnitX(unit);
		int tx = getUnitX(target);
		// Cases that break out of the labelled block skip the flag rules below. The default case,
		// and type 96 against a target that is not type 50 or 52, fall through to them, and the
		// switch value of dir then serves as the fallback.
		facing: {
			switch (type) {
				case 0:
				case 1:
				case 10:
				case 88:
					dir = (ux > tx ? 2 : 0);
					break facing;
				case 16:
				case 20:
				case 21:
				case 38:
				case 44:
				case 59:
				case 66:
				case 67:
				case 70:
				case 71:
				case 73:
				case 76:
				case 78:
				case 80:
					dir = (units[target].facing == 0 ? 2 : 0);
					applyFacing = false;
					break facing;
				case 64:
				case 87:
					dir = (units[unit].facing == 0 ? 2 : 0);
					applyFacing = false;
					break facing;
				case 12:
				case 14:
				case 15:
				case 25:
				case 62:
				case 74:
				case 86:
				case 123:
					dir = units[unit].facing;
					applyFacing = false;
					break facing;
				case 58:
					dir = (ux < 0 ? 2 : 0);
					break facing;
				case 89:
				case 93:
					dir = (ux > 0 ? 2 : 0);
					break facing;
				case 96:
					if (targetType != 50 && targetType != 52) {
						break;
					}
					dir = units[target].facing;
					if (targetType == 52) {
						dir = (dir == 0 ? 2 : 0);
						applyFacing = false;
					} else {
						applyFacing = false;
					}
					break facing;
				default:
					break;
			}
			// Flag 2 follows the target's field 31 sign; any of the bits in 24576 invert which
			// sign selects 2.
			if ((flags & 2) != 0) {
				if ((flags & 24576) != 0) {
					dir = (getUnitField(target, 31) < 0 ? 2 : dir);
				} else {
					dir = (getUnitField(target, 31) > 0 ? 2 : dir);
				}
			} else if ((flags & 1028) != 0) {
				if ((flags & 1024) != 0) {
					dir = (getUnitField(unit, 31) > 0 ? 2 : dir);
				} else {
					int side;
					// For special types or flag 8 with the units less than 50 apart on x, the
					// choice compares screen x positions including each unit's field 29 panel
					// offset, since world x alone is too coarse at close range.
					if (isSpecialType(type) || (flags & 8) != 0) {
						side = getUnitField(unit, 31) < 0 ? 2 : 0;
						int rx = ux - tx;
						if ((rx > 0 ? rx : -rx) < 50) {
							setScreenOffset(ux, 0, 0);
							int unitScreenX = offset[0];
							setScreenOffset(tx, 0, 0);
							int targetScreenX = offset[0] + getUnitField(target, 29);
							side = ((unitScreenX + getUnitField(unit, 29)) > targetScreenX ? 2 : 0);
						}
					} else {
						side = (ux > tx ? 2 : 0);
					}
					// A type-93 target overrides the side choice: dir becomes 2 when the target is
					// left of centre and otherwise keeps its earlier value.
					dir = (targetType == 93 ? (getUnitX(target) < 0 ? 2 : dir) : side);
				}
			} else {
				dir = (getUnitField(unit, 31) < 0 ? 2 : dir);
			}
		}
		if (applyFacing) {
			setUnitField(unit, 31, dir == 2 ? -4096 : 4096);
		}
		return dir;
	}

	/**
	 * Sets slot 0 and applies its pixels, refreshes slots 1 to 6, then commits on slot 7.
	 */
	public static void loadUnitSprites() {
		units[0].setSlot(0);
		units[0].applyPixels();
		for (int i = 1; i <= 6; i++)
			units[0].refreshSlot(i);
		units[0].setSlot(7);
		units[0].commitPixels();
	}

	/**
	 * True only near the z centre line (|z| < 20) and at or beyond 112 on x, close to the ±115
	 * arena edge.
	 */
	public static boolean isOutOfRange(int x, int z) {
		return ((z > 0 ? z : -z) < 20 && (x >= 112 || x <= -112));
	}

	/**
	 * Ticks since executeMove stamped field 34 with the current tick.
	 */
	public static int getElapsed(int unit) {
		return GameCanvas.currentTick() - getUnitField(unit, 34);
	}

	/**
	 * Loads slots 0 to 6 of unit 0 from the "mw" set, then builds its pixels through
	 * loadUnitSprites; clearUnitSlots undoes this.
	 */
	public static void loadUnitSlots() {
		for (int i = 0; i <= 6; i++) {
			units[0].loadSlot("mw", GameCanvas.slotOffsets, i);
		}
		loadUnitSprites();
	}

	/**
	 * Starts an action on a unit and returns true once it is applied. It returns false only when
	 * the unit is sent on a walk first.
	 */
	public static boolean executeMove(int unit, int action) {
		int unitX = getUnitX(unit);
		int unitZ = getUnitZ(unit);
		int target = getUnitField(unit, 1);
		int targetType = getUnitField(target, 0);
		int type = getUnitField(unit, 0);
		int actionFlags = getTypeValue(action, 17);
		int cls = getTypeValue(type, 2);
		int actionCls = getTypeValue(action, 2);
		if (type == 14) {
			BattleScreen.refreshUnit(unit);
		}
		// A type-0 unit facing a type-1 target while outside the 80 by 80 centre box walks in
		// first along path code 2. For action 0 its animation is run to the point where it can
		// act.
		if (BattleScreen.walkingUnit < 0 && type == 0 && targetType == 1
				&& ((unitX > 0 ? unitX : -unitX) > 40 || (unitZ > 0 ? unitZ : -unitZ) > 40)) {
			BattleScreen.walkingUnit = unit;
			BattleScreen.pendingAction = action;
			BattleScreen.pathLen = 1;
			BattleScreen.pathIndex = -1;
			BattleScreen.path[0] = 2;
			Vm.step(unit);
			if (action == 0) {
				while (!BattleScreen.canUnitAct(unit)) {
					units[unit].state.tick();
				}
			}
			return false;
		}
		if (BattleScreen.inBonus && unit == 1 && action == 86) {
			action = 81;
		}
		// Marks a message flag when unit 0 starts one of these actions.
		if (unit == 0 && (action == 4 || action == 22 || action == 12 || action == 8 || action == 58 || action == 16 || action == 103)) {
			BattleMessages.flags |= 1;
		}
		// Field 68 counts repeats of action 96 and is kept only while 96 is involved.
		if (action == 96 || type == 96) {
		} else {
			setUnitField(unit, 68, 0);
		}
		if (action == 1) {
			GameCanvas.sendEvent(8199, 1);
		}
		if (action == 34 || action == 42 || action == 10) {
			GameCanvas.sendEvent(8198, 1);
		}
		// Snaps x to the target's x in the integer field only; fields 5–7 keep the old fixed-point
		// value.
		if (action == 38) {
			unitX = getUnitX(target);
			setUnitX(unit, unitX);
		}
		setUnitField(unit, 18, 0);
		setUnitField(unit, 19, 0);
		setUnitField(unit, 20, 0);
		int targetFlags = getTypeValue(targetType, 17);
		int zPanel = 0;
		if ((targetFlags & 8) != 0) {
			BattleScreen.clearOrders();
		}
		// The frame id comes from type field 0 and is then remapped: 56 becomes 57 on the negative
		// z side, and field 65 equal to 1 turns frames 4, 3 and 2 into 12, 11 and 10.
		int skillFrameId = getTypeValue(action, 0);
		if (skillFrameId == 56 && getUnitZ(unit) < 0) {
			skillFrameId = 57;
		}
		if (getUnitField(unit, 65) == 1) {
			if (skillFrameId == 4) {
				skillFrameId = 12;
			} else if (skillFrameId == 3) {
				skillFrameId = 11;
			} else if (skillFrameId == 2) {
				skillFrameId = 10;
			}
		}
		boolean loop = getTypeValue(action, 1) == 1;
		// Action 93 moves the unit to the arena edge on its own side with y and z at 0. An x of 0
		// stays 0.
		if (action == 93) {
			if (unitX > 0)
				unitX = 115;
			if (unitX < 0)
				unitX = -115;
			setUnitPosition(unit, unitX, 0, 0);
		}
		// These actions lift the unit to height 100, face it toward the centre and set a 50-pixel
		// panel offset away from it, which is stored in field 29 below.
		if (action == 91 || action == 60 || action == 121) {
			setUnitY(unit, 100);
			setUnitField(unit, 31, unitX > 0 ? -4096 : 4096);
			zPanel = unitX > 0 ? 50 : -50;
		}
		if (action == 90) {
			setUnitY(unit, 0);
		}
		if ((actionFlags & 1024) != 0) {
			setUnitField(unit, 31, getUnitX(unit) > 0 ? -4096 : 4096);
		}
		// Type 53 flips facing and is then handled as type 51 for the rest of this call.
		if (type == 53) {
			setUnitField(unit, 31, -getUnitField(unit, 31));
			type = 51;
		}
		if (type == 38) {
			setUnitField(unit, 31, -getUnitField(unit, 31));
		}
		int unitZfield = getUnitZ(unit);
		int targetX = getUnitX(target);
		int targetZ = getUnitZ(target);
		// If the pair are within 5 on z the target is moved to one less than the unit's z, so the
		// two never share the same z line.
		if ((action == 62 || action == 123)
				&& (targetZ - unitZfield > 0 ? targetZ - unitZfield : -(targetZ - unitZfield)) < 5) {
			targetZ = unitZfield - 1;
			setUnitZ(target, targetZ);
		}
		// From here on field 0 holds the new action id, and the same frame id is published before
		// applyStates repaints the slots.
		setUnitField(unit, 0, action);
		BattleScreen.frameIds[unit] = skillFrameId;
		BattleScreen.active[unit] = true;
		applyStates(BattleScreen.frameIds);
		setUnitLooping(unit, loop);
		boolean hasCursor = hasActionType(BattleScreen.frameIds[unit], 2);
		// Actions 89 and 90 get a 40-pixel panel offset pointing inward; only 89 also fixes field
		// 31.
		if (action == 89 || action == 90) {
			int facing;
			if (unitX < 0) {
				zPanel = 40;
				facing = -4096;
			} else {
				zPanel = -40;
				facing = 4096;
			}
			if (action == 89) {
				setUnitField(unit, 31, facing);
			}
		}
		int facing = units[unit].facing;
		// Type 50 and action 52 turn the sprite around and flip the sign in field 31 to match.
		if (type == 50 || action == 52) {
			facing = facing == 2 ? 0 : 2;
			units[unit].facing = facing;
			setUnitField(unit, 31, -getUnitField(unit, 31));
		}
		// With no joint move in progress, a frame with more entries than a single-sprite frame
		// (two are allowed if one is a cursorB entry) and no cursorA entry makes this unit the
		// leader. The target is then marked inactive because the leader's entries draw it.
		if (BattleScreen.selected == -1) {
			int limit = hasActionType(BattleScreen.frameIds[unit], 3) ? 2 : 1;
			if (getActionCount(unit) > limit && !hasCursor) {
				BattleScreen.selected = unit;
				BattleScreen.active[target] = false;
				if (skillFrameId == 51) {
					units[target].facing = facing;
				}
			}
			facing = computeFacing(unit);
			units[unit].facing = facing;
		}
		if (!hasCursor && getUnitField(unit, 65) == 1) {
			if (!(action == 3 || action == 85)) {
				BattleScreen.selectUnit(unit);
			}
		}
		if (hasCursor && getUnitField(unit, 65) == 1) {
			BattleScreen.active[2] = false;
		}
		// For actions 0 and 1 of the same class as the current type, the frames are reapplied
		// without looping and the animation is run to the point where the unit can act.
		if (actionCls == cls) {
			if (action == 0 || action == 1) {
				applyStates(BattleScreen.frameIds);
				setUnitLooping(unit, false);
				while (!BattleScreen.canUnitAct(unit)) {
					units[unit].state.tick();
				}
			}
		}
		// Field 35 is later checked by performAction to decide whether addDamage applies.
		setUnitField(unit, 35, getTypeValue(action, 3));
		setUnitField(unit, 37, 0);
		int targetStat = getUnitField(target, 54);
		if (GameCanvas.screenState == 65) {
			if (action == 93) {
				GameCanvas.setDelay(500);
			}
		}
		// Flag 4096 clears fields 39 and 40 to -1, except that 83 keeps 39 and 84 and 85 keep 40.
		if ((actionFlags & 4096) > 0) {
			if (action != 83) {
				setUnitField(unit, 39, -1);
			}
			if (action != 85 && action != 84) {
				setUnitField(unit, 40, -1);
			}
		}
		boolean targetImmune;
		if ((actionFlags & 2) != 0) {
			targetImmune = true;
		} else {
			targetImmune = false;
		}
		if (!targetImmune) {
			int power = getTypeValue(action, 16);
			// The stamina cost in type field 16 is scaled by opponentStaminaScale/65536 for unit 1 and clamped
			// at zero. Units with flag 2 are charged after damage, and for them the scale uses
			// opponentLateStaminaScale.
			int realPower = (short) ((unit == 1) ? ((power * opponentStaminaScale) >> 16) : power);
			if (realPower > 0) {
				setUnitField(unit, 41, getUnitField(unit, 41) - realPower <= 0 ? 0 : getUnitField(unit, 41) - realPower);
			}
		}
		// The target's flags and stat row decide the bonus, and the target index is passed as the
		// attacker argument, so the unit-1 scale applies when the target is unit 1. The result is
		// taken from this unit's field 42 and clamped at zero: 100 minus 30 leaves 70, and 100
		// minus 120 leaves 0.
		int damage = calcDamage(action, target, targetFlags, targetStat);
		if (damage > 0) {
			if (unit == 0) {
				BattleMessages.timer = 0;
			}
			setUnitField(unit, 42, getUnitField(unit, 42) - damage <= 0 ? 0 : getUnitField(unit, 42) - damage);
		}
		if (targetImmune) {
			int power = getTypeValue(action, 16);
			int realPower = (short) ((unit == 1) ? ((power * opponentLateStaminaScale) >> 16) : power);
			if (realPower > 0) {
				setUnitField(unit, 41, getUnitField(unit, 41) - realPower <= 0 ? 0 : getUnitField(unit, 41) - realPower);
			}
		}
		// Field 67 is cleared once field 40 is negative, unless action 96 is involved.
		if (action != 96 && type != 96 && getUnitField(unit, 40) < 0) {
			setUnitField(unit, 67, 0);
		}
		// Action 96 sets a slide: fixed-point velocity from field 59 per tick, plus a sideways
		// push of 409*speed (about 0.1 per speed) away from the z centre line when |z| is under
		// 10. With speed 2 that gives moveX 8192.
		if (action == 96) {
			int speed = getUnitField(unit, 59);
			int moveX = speed << 12;
			int moveZ = 0;
			if ((unitZfield > 0 ? unitZfield : -unitZfield) < 10) {
				moveZ = (unitZfield < 0 ? -409 : 409) * speed;
			}
			// Type 97 aims at the target when it lies within 230 (52900 is 230 squared); otherwise
			// it aims at the point about 57 units out on the opposite side of the centre.
			if (type == 97) {
				setUnitField(unit, 68, getUnitField(unit, 68) + 1);
				int dx = targetX - unitX;
				int dz = targetZ - unitZfield;
				if ((dx != 0 || dz != 0) && (dx * dx + dz * dz) <= 52900) {
					if (targetZ * unitZfield > 0) {
						if (!BattleScreen.clampTarget(targetX - 10, targetZ - 10)) {
							targetZ += 10;
							if (BattleScreen.clampTarget(targetX + 10, targetZ)) {
								dx = ((unitX < 0 ? 115 : -115) >> 1) - unitX;
								dz = ((unitZfield < 0 ? 115 : -115) >> 1) - unitZfield;
							}
						} else {
							dx = ((unitX < 0 ? 115 : -115) >> 1) - unitX;
							dz = ((unitZfield < 0 ? 115 : -115) >> 1) - unitZfield;
						}
					}
				} else {
					dx = ((unitX < 0 ? 115 : -115) >> 1) - unitX;
					dz = ((unitZfield < 0 ? 115 : -115) >> 1) - unitZfield;
				}
				// The longer axis is normalised to speed units per tick. For dx 87, dz 20 and
				// speed 2 this gives moveX 8192 and moveZ 20*2*4096/87 = 1883.
				int absX = dx > 0 ? dx : -dx;
				int absZ = dz > 0 ? dz : -dz;
				moveZ = 0;
				if (absX >= absZ) {
					if (absX > 0) {
						moveZ = (dz * speed << 12) / absX;
						moveX = (dx * speed << 12) / absX;
					} else {
						moveX = 0;
					}
				} else {
					moveZ = (dz * speed << 12) / absZ;
					moveX = (dx * speed << 12) / absZ;
				}
				// If the next step leaves the allowed area, the velocity is reversed on the axis
				// that hit the limit, or on both.
				if (BattleScreen.clampTarget((unitX << 12) + moveX >> 12, (unitZfield << 12) + moveZ >> 12)) {
					if (bounds[0] <= unitX) {
						moveX = -moveX;
					} else if (bounds[2] <= unitZfield) {
						moveZ = -moveZ;
					} else {
						moveX = -moveX;
						moveZ = -moveZ;
					}
				}
			} else {
				setUnitField(unit, 68, 0);
				if (type == 51) {
					setUnitField(unit, 67, 1);
					if (facing == 2) {
						moveX = -moveX;
					}
				} else {
					setUnitField(unit, 67, 0);
					if (BattleScreen.clampAxis != -1) {
						if (BattleScreen.clampAxis == 0) {
							moveX = -moveX;
						}
						if (BattleScreen.clampAxis == 2) {
							moveZ = -moveZ;
						}
					} else {
						if (getUnitField(unit, 31) < 0) {
							moveX = -moveX;
						}
						if (getUnitField(unit, 32) < 0) {
							moveZ = -moveZ;
						}
					}
					// During a mode-6 walk the slide moves toward negative z and along x away from
					// the target; pending action 119 reverses x and stops z.
					if (BattleScreen.walkingUnit >= 0 && BattleScreen.pathIndex < BattleScreen.pathLen
							&& BattleScreen.moveMode == 6) {
						moveZ = speed * -4096;
						moveX = (unitX > targetX ? 4096 : -4096) * speed;
						if (BattleScreen.pendingAction == 119) {
							moveX = -moveX;
							moveZ = 0;
						}
					}
				}
			}
			// Launch strength: type 97 grows the previous value by 20 percent. The other types use
			// ((s*s*29491 + s*29491 + 29491) >> 16) + 100, times 2.5, in fixed point, where s is
			// field 49 (field 46 of the target for type 51). For s = 2 this is (206437 >> 16) +
			// 100 = 103, then 257 << 12.
			int previous = getUnitField(unit, 64);
			int launch;
			if (type == 97) {
				launch = previous * 120 / 100;
			} else if (type == 51) {
				moveX = -moveX;
				launch = (((getUnitField(target, 46) * 29491 * getUnitField(target, 46)
						+ getUnitField(target, 46) * 29491 + 29491) >> 16) + 100) * 250 / 100 << 12;
				int[] edges = {-115, 0, 115, 0, 0, -115, 0, 115};
			} else {
				launch = (((getUnitField(unit, 49) * 29491 * getUnitField(unit, 49)
						+ getUnitField(unit, 49) * 29491 + 29491) >> 16) + 100) * 250 / 100 << 12;
			}
			setUnitField(unit, 64, launch);
			// Field 31 takes the signed x velocity, so its sign also gives the facing that
			// computeFacing reads later.
			setUnitField(unit, 31, moveX);
			setUnitField(unit, 21, moveX);
			setUnitField(unit, 23, moveZ);
			// Copies the integer position into the fixed-point fields so the slide starts from a
			// whole-unit position.
			applyScaledPosition(unit);
			units[unit].facing = moveX >= 0 ? 0 : 2;
		}
		setUnitField(unit, 18, 0);
		setUnitField(unit, 19, 0);
		setUnitField(unit, 20, 0);
		int partner = getUnitField(unit, 1);
		int moveType = getUnitField(unit, 0);
		int moveFlags = getTypeValue(moveType, 17);
		setUnitField(unit, 8, 0);
		// Units with flag 1 on their new type are attached to their partner. Anchor points are
		// stored in fields 2, 9 and 24 and converted to world space with fieldToWorld.
		if (BattleScreen.selected == unit || (moveFlags & 2) != 0 || (moveFlags & 1) != 0) {
			if ((moveFlags & 1) != 0) {
				setUnitField(unit, 8, 1);
				boolean link = false;
				boolean pushLeft = false;
				boolean pushRight = false;
				if (moveType == 54 || moveType == 56 || moveType == 58) {
					// Types 54, 56 and 58 set this unit's position from its anchor 1 and the
					// partner's panel offset and screen x. fieldToWorld on field 2 rewrites the
					// unit's own fields 2–4 with y set to 0.
					computeOffset(unit, 1);
					int anchorX = -offset[0];
					anchorX += getUnitField(partner, 29);
					loadOffset(partner);
					anchorX += offset[0];
					setUnitField(unit, 2, anchorX);
					setUnitField(unit, 3, 0);
					fieldToWorld(unit, 2);
				}
				// link decides whether one unit is pulled onto the other's anchor. The unit moved
				// is the one whose x sign differs from the partner anchor's side.
				if (partner != BattleScreen.selected && (moveFlags & 34) == 2) {
					link = true;
				}
				if (moveType == 37 || moveType == 36) {
					link = false;
				}
				if (moveType == 35 || moveType == 34) {
					link = true;
				}
				if (link) {
					int partnerX = getUnitX(partner);
					computeOffset(partner, 1);
					int ox = offset[0];
					int oz = offset[1];
					if (partnerX * ox >= 0) {
						loadOffset(partner);
						setUnitField(unit, 2, offset[0] + ox);
						setUnitField(unit, 3, offset[1] + oz);
						fieldToWorld(unit, 2);
					} else {
						computeOffset(unit, 1);
						int ux = offset[0];
						int uz = offset[1];
						loadOffset(unit);
						setUnitField(partner, 2, ux + offset[0]);
						setUnitField(partner, 3, uz + offset[1]);
						fieldToWorld(partner, 2);
					}
				}
				// The joint-move leader writes its anchor 2 as the partner's hold point in fields
				// 9–11. The anchor's sign also marks which side may need pushing back inside the
				// arena.
				if (unit == BattleScreen.selected) {
					computeOffset(unit, 2);
					int ox = offset[0];
					int oz = offset[1];
					pushLeft = ox < 0;
					pushRight = ox > 0;
					loadOffset(unit);
					setUnitField(partner, 9, ox + offset[0]);
					setUnitField(partner, 10, oz + offset[1]);
					fieldToWorld(partner, 9);
				}
				if (moveType == 54 || moveType == 56 || moveType == 58 || moveType == 35 || moveType == 34 || moveType == 37
						|| moveType == 36 || (moveType >= 105 && moveType <= 126)) {
					link = false;
					pushLeft = false;
					pushRight = false;
				}
				if (partner != BattleScreen.selected) {
					computeOffset(unit, 0);
					int ox = offset[0];
					int oz = offset[1];
					if (link) {
						pushRight |= ox > 0;
						pushLeft |= ox < 0;
					}
					loadOffset(unit);
					setUnitField(unit, 9, ox + offset[0]);
					setUnitField(unit, 10, offset[1] + oz);
					fieldToWorld(unit, 9);
				}
				// If an edge of the unit's box lies outside the arena, both units and their hold
				// points are shifted by the larger correction on each axis, and their velocities
				// are cleared so they do not drift back out.
				if (pushLeft || pushRight) {
					computeBounds(unit);
					int minX = boundingBox[0];
					int maxX = boundingBox[3];
					int ux = getUnitX(unit);
					int uz = getUnitZ(unit);
					int leftX = minX + ux;
					int rightX = maxX + ux;
					int shiftX;
					int leftShiftZ;
					if (pushLeft && BattleScreen.clampTarget(leftX, uz)) {
						shiftX = bounds[0] - leftX;
						leftShiftZ = bounds[2] - uz;
					} else {
						leftShiftZ = 0;
						shiftX = 0;
					}
					int shiftZ;
					if (pushRight && BattleScreen.clampTarget(rightX, uz)) {
						int rightShiftX = bounds[0] - rightX;
						if ((rightShiftX > 0 ? rightShiftX : -rightShiftX) <= (shiftX > 0 ? shiftX : -shiftX)) {
							rightShiftX = shiftX;
						}
						shiftZ = bounds[2] - uz;
						if ((shiftZ > 0 ? shiftZ : -shiftZ) > (leftShiftZ > 0 ? leftShiftZ : -leftShiftZ)) {
							shiftX = rightShiftX;
						} else {
							shiftX = rightShiftX;
							shiftZ = leftShiftZ;
						}
					} else {
						shiftZ = leftShiftZ;
					}
					int newX = getUnitField(unit, 9) + shiftX;
					int newZ = getUnitField(unit, 11) + shiftZ;
					setUnitField(unit, 9, newX);
					setUnitField(unit, 11, newZ);
					if (shiftX != 0 || shiftZ != 0) {
						int partnerNewX = getUnitField(partner, 9) + shiftX;
						int partnerNewZ = getUnitField(partner, 11) + shiftZ;
						setUnitField(partner, 9, partnerNewX);
						setUnitField(partner, 11, partnerNewZ);
						setUnitX(unit, getUnitX(unit) + shiftX);
						setUnitZ(unit, getUnitZ(unit) + shiftZ);
						setUnitX(partner, shiftX + getUnitX(partner));
						setUnitZ(partner, shiftZ + getUnitZ(partner));
						setUnitField(unit, 18, 0);
						setUnitField(unit, 19, 0);
						setUnitField(unit, 20, 0);
						setUnitField(partner, 18, 0);
						setUnitField(partner, 19, 0);
						setUnitField(partner, 20, 0);
					}
				}
			}
		}
		// Type field 10 of -1 disables the trail. Otherwise fields 12–15 set it up and fields
		// 24–26 hold anchor 1 in world space. Field 14 takes type field 13 unless the action has
		// flag 2, with actions 51 and 53 exempt.
		int trail = getTypeValue(action, 10);
		if (trail == -1) {
			setUnitField(unit, 12, 0);
		} else {
			setUnitField(unit, 15, trail);
			setUnitField(unit, 12, 1);
			setUnitField(unit, 13, 0);
			setUnitField(unit, 14, action == 53 || action == 51 || (getTypeValue(action, 17) & 2) == 0 ? getTypeValue(action, 13) : -1);
			computeOffset(unit, 1);
			setUnitField(unit, 24, offset[0]);
			setUnitField(unit, 25, 0);
			fieldToWorld(unit, 24);
		}
		// Field 34 is the start tick read by getElapsed, and field 29 takes the panel offset
		// chosen above.
		setUnitField(unit, 34, GameCanvas.currentTick());
		setUnitField(unit, 38, 0);
		setUnitField(unit, 29, zPanel);
		setUnitField(unit, 30, 0);
		if (action == 80 || action == 71) {
			BattleScreen.resetShake();
		}
		// The cached box edges rely on frameIds already holding the new frame, which is why this
		// runs after applyStates.
		if (unit == 0) {
			computeBounds(0);
			BattleScreen.boxMinX1 = boundingBox[0];
			BattleScreen.boxMaxX1 = boundingBox[3];
		} else if (unit == 1) {
			computeBounds(1);
			BattleScreen.boxMinX2 = boundingBox[0];
			BattleScreen.boxMaxX2 = boundingBox[3];
		}
		if (BattleScreen.hasTarget) {
			computeBounds(2);
			BattleScreen.targetMinX = boundingBox[0];
			BattleScreen.targetMaxX = boundingBox[3];
		}
		// Action 1 against a type-0 target far from the centre sets the target as the walking unit
		// on path code 2 with nothing pending.
		if (action == 1 && targetType == 0 && BattleScreen.walkingUnit < 0
				&& ((unitX > 0 ? unitX : -unitX) > 40 || (unitZfield > 0 ? unitZfield : -unitZfield) > 40)) {
			BattleScreen.walkingUnit = target;
			BattleScreen.pendingAction = -1;
			BattleScreen.pathLen = 1;
			BattleScreen.pathIndex = -1;
			BattleScreen.path[0] = 2;
			Vm.step(unit);
		}
		// Flag-256 actions stop a walk unless the move mode is 8 or the pending action is in 105
		// to 126.
		if (BattleScreen.walkingUnit >= 0 && (actionFlags & 256) != 0
				&& BattleScreen.moveMode != 8
				&& (BattleScreen.pendingAction < 105 || BattleScreen.pendingAction > 126)) {
			BattleScreen.walkingUnit = -1;
			BattleScreen.moveMode = -1;
		}
		int actionClassLocal = getTypeValue(action, 2);
		// Class-5 actions clamp x to ±218 and, if the point is still outside the area, place the
		// unit one unit inside the corrected edge.
		if (actionClassLocal == 5) {
			int x = getUnitX(unit);
			int z = getUnitZ(unit);
			if (x < -218) {
				x = -218;
			}
			if (x > 218) {
				x = 218;
			}
			if (BattleScreen.clampTarget(x, z)) {
				x = bounds[0] + (x < 0 ? 1 : -1);
				z = (z < 0 ? 1 : -1) + bounds[2];
			}
			setUnitX(unit, x);
			setUnitZ(unit, z);
		}
		BattleScreen.updatePan(unit);
		return true;
	}

	public static int getUnitX(int unit) {
		return unitData[unit * 71 + 2];
	}

	/**
	 * Drops unit 0's frame sets for slots 0 to 6 and its pixels; loadUnitSlots rebuilds them.
	 */
	public static void clearUnitSlots() {
		for (int i = 0; i <= 6; i++) {
			GameCanvas.renderers[units[0].bankIndex].frameSets[i] = null;
		}
		units[0].pixels = null;
	}

	/**
	 * Writes the screen offset of a sprite part to offset[] for the given anchor index, mirrored by
	 * type, by the role-1 entry order, and by facing. offset[1] is always 0.
	 */
	public static void computeOffset(int unit, int anchor) {
		int type;
		int unitType = getUnitField(unit, 0);
		int group;
		int slot;
		// Type 52 swaps anchors 0 and 2, and types 32 and 26 read anchor 1 in place of anchor 2.
		if ((unitType == 52)) {
			anchor = 2 - anchor;
		}
		if ((unitType == 32 || unitType == 26) && anchor == 2) {
			anchor = 1;
		}
		int[] out = offset;
		Sprite sprite = units[unit];
		// During a joint move every unit reads the leader's frame, since that frame holds both
		// units' parts.
		if (BattleScreen.selected >= 0) {
			type = slotType[BattleScreen.selected];
		} else {
			type = slotType[unit];
		}
		// Takes the first entry's sequence, or the second one when the first belongs to cursorB.
		short id = actionTable[type][0][0];
		if (actionTable[type][0][1] == 3) {
			id = actionTable[type][1][0];
		}
		// An offset is produced only when the anchor part exists and uses tile 1; it is the part x
		// minus the frame's anchor x, otherwise 0.
		if (GameCanvas.renderers[sprite.state.bankIndex].getPartTile(GameCanvas.renderers[sprite.state.bankIndex].getFrameData(id, 0), anchor) == 1) {
			out[0] = ((GameCanvas.renderers[sprite.state.bankIndex].partCounts[GameCanvas.renderers[sprite.state.bankIndex].getFrameData(id, 0)]) > anchor ? (GameCanvas.renderers[sprite.state.bankIndex].getPartX(GameCanvas.renderers[sprite.state.bankIndex].getFrameData(id, 0), anchor) - GameCanvas.renderers[sprite.state.bankIndex].getAnchorX(GameCanvas.renderers[sprite.state.bankIndex].getFrameData(id, 0))) : 0);
		} else {
			out[0] = 0;
		}
		offset[1] = 0;
		if ((unitType == 52) || ((unitType == 14) && (anchor != 0))) {
			offset[0] = -offset[0];
		}
		group = 0;
		slot = slotType[unit];
		// The offset is mirrored when the first unit or partner entry has a positive flag and
		// belongs to the partner.
		for (int i = 0; i < entryCounts[slot]; i++) {
			if (actionTable[slot][i][1] == 0 || actionTable[slot][i][1] == 1) {
				group = actionTable[slot][i][2] > 0 ? 1 : 0;
				break;
			}
		}
		if (group != 0) {
			group = 1;
			slot = slotType[unit];
			for (int i = 0; i < entryCounts[slot]; i++) {
				if (actionTable[slot][i][1] == 0 || actionTable[slot][i][1] == 1) {
					if (actionTable[slot][i][1] != 0) {
						group = 0;
					}
					break;
				}
			}
			if (group == 0) {
				offset[0] = -offset[0];
			}
		}
		if (getUnitField(unit, 31) < 0)
			offset[0] = -offset[0];
	}

	public static int getUnitY(int unit) {
		return unitData[unit * 71 + 3];
	}

	/**
	 * No range check: field 135 or above reads the next type's row.
	 */
	public static int getTypeValue(int type, int field) {
		return typeTable[type * 135 + field];
	}

	/**
	 * Clears the three slot types, releases the old sprites and creates bank 14 on first use. Unit
	 * 0 is built from slotParts with spriteIndexA and unit 1 from frames with spriteIndexB.
	 */
	public static void initUnits() {
		if (slotType == null || slotType == null) {
		} else {
			for (int i = 0; i < 3; i++) {
				slotType[i] = -1;
			}
		}
		releaseUnits();
		if (GameCanvas.renderers[14] == null) {
			GameCanvas.createBank("mw", 37, GameCanvas.slotOffsets, 0, 14, true, true);
			GameCanvas.renderers[14].setCapacity(9);
		}
		units[0] = new Sprite(14, 7);
		units[0].setSequence(0, true);
		units[1] = new Sprite(14, 8);
		units[1].setSequence(0, true);
		units[0].setLevel("mw", GameCanvas.slotOffsets, slotParts, spriteIndexA);
		units[1].setLevel("mw", GameCanvas.slotOffsets, frames, spriteIndexB);
	}

	public static int getUnitZ(int unit) {
		return unitData[unit * 71 + 4];
	}

	/**
	 * Returns the action id bound to key for this unit's current type, or -1.
	 */
	public static int findAction(int unit, int key) {
		int type = getUnitField(unit, 0);
		int target = getUnitField(unit, 1);
		int targetType = getUnitField(target, 0);
		int cls = getTypeValue(targetType, 2);
		// A type-96 unit with field 67 set ignores input, because key 1 always yields -1.
		if (type == 96 && getUnitField(unit, 67) > 0)
			key = 1;
		// Bit 128 becomes bit 64 unless the target's class is 5.
		if (cls != 5 && (key & 128) != 0)
			key = (key | 64) & ~128;
		boolean counterKey = (key & 64) != 0;
		// A counter key against a type-96 target works only if that target's class is not 6, it is
		// within 30 (distance squared 900) and its x velocity points toward this unit. Zero
		// velocity never counts.
		if (counterKey && targetType == 96) {
			int other = getUnitField(unit, 1);
			int inReach = 0;
			if (getTypeValue(getUnitField(other, 0), 2) != 6)
				inReach = 1;
			if (inReach != 0) {
				int otherX = getUnitX(other);
				int otherZ = getUnitZ(other);
				int unitX = getUnitX(unit);
				int unitZ = getUnitZ(unit);
				int otherVelX = getUnitField(other, 21);
				int dx = unitX - otherX;
				int dz = unitZ - otherZ;
				if ((otherVelX >= 0 && dx <= 0) || (otherVelX <= 0 && dx >= 0))
					inReach = 0;
				if (dx * dx + dz * dz > 900)
					inReach = 0;
			}
			if (inReach == 0) {
				key = 1;
			}
		}
		int actionType;
		if (key != 1) {
			actionType = -1;
			int count = getTypeValue(type, 18);
			// Later matching triples override earlier ones, so the last match wins. A needed class
			// of -1 matches any target class.
			for (int i = 0; i < count; i++) {
				int mask = getTypeValue(type, i * 3 + 19 + 1);
				if ((mask & key) == 0) {
					continue;
				}
				int need = getTypeValue(type, i * 3 + 19 + 2);
				if (need == -1 || need == cls) {
					actionType = getTypeValue(type, i * 3 + 19);
				}
			}
			int base = 50;
			int groups = getTypeValue(type, 49);
			int n = 0;
			while (n < groups) {
				// Key 1023 matches every group regardless of the target's type.
				if (key == 1023 || (getTypeValue(type, base) == targetType)) {
					int size = getTypeValue(type, base + 1);
					int k = 0;
					while (k < size) {
						int mask = getTypeValue(type, base + 2 + k * 3 + 1);
						if ((mask & key) != 0) {
							int need = getTypeValue(type, base + 2 + k * 3 + 2);
							if (need == -1 || need == cls) {
								actionType = getTypeValue(type, base + 2 + k * 3);
							}
						}
						k++;
					}
				}
				n++;
				base += 17;
			}
		} else {
			actionType = -1;
		}
		return actionType;
	}

	/**
	 * Integer position into fixed point; any fraction left in fields 5–7 is discarded.
	 */
	public static void applyScaledPosition(int unit) {
		setUnitFixedPosition(unit, getUnitX(unit) << 12, getUnitY(unit) << 12, getUnitZ(unit) << 12);
	}

	public static void setUnitX(int unit, int x) {
		unitData[unit * 71 + 2] = x;
	}

	/**
	 * Finds the unit's sprite extent across its active entries, mirrors it by entry flag and
	 * facing, and converts it to world space. boundingBox[0] and [1] hold the min x and z, [3] and
	 * [2] the max x and z. This needs at least one matching entry, or box stays null.
	 */
	public static void computeBounds(int unit) {
		Sprite sprite;
		if (unit == 2) {
			sprite = BattleScreen.cursorA;
		} else {
			sprite = units[unit];
		}
		int facing = sprite.facing;
		int frameId = BattleScreen.frameIds[unit];
		int actions = getActionCount(unit);
		boolean mirrored = false;
		int[] box = null;
		for (int entry = 0; entry < actions; entry++) {
			// Counted entries: the cursor entry for slot 2, the partner entry for a non-leading
			// unit during a joint move, and every role-0 entry.
			if ((unit == 2 && actionTable[frameId][entry][1] == 2)
					|| (BattleScreen.selected != -1 && unit != BattleScreen.selected && actionTable[frameId][entry][1] == 1)
					|| actionTable[frameId][entry][1] == 0) {
				AnimState anim = sprite.state;
				short partFrame = actionTable[frameId][entry][0];
				boolean isUnit = (unit != 2);
				// Sentinels of ±255 are replaced by the first part. A frame with no parts leaves
				// them in place and they still take part in the merge.
				int[] rect = new int[4];
				rect[1] = 255;
				rect[0] = 255;
				rect[3] = -255;
				rect[2] = -255;
				if (partFrame >= 0) {
					for (int piece = 0; piece < GameCanvas.renderers[anim.bankIndex].groupCounts[partFrame]; piece++) {
						int frame = GameCanvas.renderers[anim.bankIndex].getFrameData(partFrame, piece);
						for (int part = 0; part < GameCanvas.renderers[anim.bankIndex].partCounts[frame]; part++) {
							int tile = GameCanvas.renderers[anim.bankIndex].getPartTile(frame, part);
							// For units, tile 1 parts (the anchors that computeOffset reads) are
							// left out of the extent.
							if (!isUnit || tile != 1) {
								int left = -GameCanvas.renderers[anim.bankIndex].getAnchorX(frame) + GameCanvas.renderers[anim.bankIndex].getPartX(frame, part);
								int top = -GameCanvas.renderers[anim.bankIndex].getAnchorY(frame) + GameCanvas.renderers[anim.bankIndex].getPartY(frame, part);
								int right = GameCanvas.renderers[anim.bankIndex].tileWidth[tile] + left;
								int bottom = GameCanvas.renderers[anim.bankIndex].tileHeight[tile] + top;
								if (left > rect[0]) {
									left = rect[0];
								}
								rect[0] = left;
								rect[1] = top <= rect[1] ? top : rect[1];
								rect[2] = right >= rect[2] ? right : rect[2];
								rect[3] = bottom >= rect[3] ? bottom : rect[3];
							}
						}
					}
				}
				if (actionTable[frameId][entry][2] == 1) {
					mirrored = true;
				}
				if (box == null) {
					box = rect;
				} else {
					box[0] = box[0] <= rect[0] ? box[0] : rect[0];
					box[1] = box[1] <= rect[1] ? box[1] : rect[1];
					box[2] = box[2] >= rect[2] ? box[2] : rect[2];
					box[3] = box[3] >= rect[3] ? box[3] : rect[3];
				}
			}
		}
		int minX = box[0];
		int minY = box[1];
		int maxX = box[2];
		int maxY = box[3];
		int left;
		// Mirroring and facing each negate and swap the x extent, so the two together cancel: a
		// span from -10 to 30 becomes -30 to 10 and then -10 to 30 again.
		if (mirrored) {
			left = -maxX;
			maxX = -minX;
		} else {
			left = minX;
		}
		int screenLeft;
		if (facing == 2) {
			screenLeft = -maxX;
			maxX = -left;
		} else {
			screenLeft = left;
		}
		setOffsetFromScreen(screenLeft, minY);
		int x1 = bounds[0];
		int z1 = bounds[2];
		setOffsetFromScreen(maxX, maxY);
		int x2 = bounds[0];
		int z2 = bounds[2];
		boundingBox[0] = x1;
		boundingBox[1] = z1;
		boundingBox[3] = x2;
		boundingBox[2] = z2;
	}

	public static void setUnitZ(int unit, int z) {
		unitData[unit * 71 + 4] = z;
	}

	public static void loadOffset(int unit) {
		int index = unit * 71 + 2;
		setScreenOffset(unitData[index], unitData[index + 1], unitData[index + 2]);
	}

	/**
	 * Screen to world, the inverse of setScreenOffset at height 0. Screen x 320 gives 115 and
	 * screen x 100 gives 35, so a round trip can lose up to one unit.
	 */
	public static void setOffsetFromScreen(int x, int z) {
		bounds[0] = 115 * x / 320;
		bounds[1] = 0;
		bounds[2] = 115 * z / 190;
	}

	static void addDamage(int unit, int action) {
		// Field 48 adds 5 percent per point. Field 61 multiplies by 68157/65536, which is about
		// 1.04. Unit 1 is also scaled by opponentBonusScale. Field 45 is capped at 999.
		int addDamage = getTypeValue(action, 14) * (getUnitField(unit, 48) * 5 + 100) / 100;
		if (getUnitField(unit, 61) > 0) {
			addDamage = (int) ((addDamage * 68157L) >> 16);
		}
		addDamage = (short) (unit == 1 ? ((addDamage * opponentBonusScale) >> 16) : addDamage);
		if (addDamage > 0) {
			setUnitField(unit, 45, (getUnitField(unit, 45) + addDamage <= 999 ? getUnitField(unit, 45) + addDamage : 999));
			int other = getUnitField(unit, 1);
			// Only clamps the other unit's field 45 to be non-negative; no value is taken from it.
			setUnitField(other, 45, getUnitField(other, 45) >= 0 ? getUnitField(other, 45) : 0);
		}
	}

	/**
	 * Exhausted when field 41 drops to 15 percent of field 43 or lower: with 200 in field 43 the
	 * limit is 30, and 30 itself counts.
	 */
	static boolean isExhausted(int unit) {
		return getUnitField(unit, 41) <= (getUnitField(unit, 43) * 15 / 100);
	}

	static int getMaxStat(int unit) {
		return getUnitField(unit, isExhausted(unit) ? 60 : 58);
	}

	public static boolean hasActionType(int type, int kind) {
		boolean found = false;
		for (int i = 0; i < entryCounts[type]; i++) {
			if (actionTable[type][i][1] == kind) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Field 49 adds 5 percent per point to a base of 1000, so 4 points give 1200.
	 */
	static int getMaxEnergy(int unit) {
		return (getUnitField(unit, 49) * 5 + 100) * 1000 / 100;
	}

	private static void setUnitY(int unit, int y) {
		unitData[unit * 71 + 3] = y;
	}

	/**
	 * Loads the label text for the stack id into message and copies timer row 0 into row 1.
	 */
	private static void loadMessage(int stackId) {
		BattleMessages.prepareLabel(stackId);
		message = GameCanvas.readLabel(BattleMessages.labelIds[stackId]);
		copyTimers(0, 1);
	}

	/**
	 * Converts the screen pair stored at field and field+1 to world space and overwrites
	 * field..field+2 with x, 0, z.
	 */
	private static void fieldToWorld(int unit, int field) {
		int index = unit * 71 + field;
		setOffsetFromScreen(unitData[index], unitData[index + 1]);
		System.arraycopy(bounds, 0, unitData, index, 3);
	}

	/**
	 * The arithmetic shift rounds toward negative infinity, so -1 in fixed point becomes -1, not
	 * 0.
	 */
	private static void applyScale(int unit) {
		setUnitPosition(unit, getUnitField(unit, 5) >> 12, getUnitField(unit, 6) >> 12, getUnitField(unit, 7) >> 12);
	}

	/**
	 * Slot 2 here means cursorA's frame, since frameIds holds three entries.
	 */
	private static int getActionCount(int unit) {
		return entryCounts[BattleScreen.frameIds[unit]];
	}
}

import com.selnorex.vm.VM;
import com.selnorex.vm.core.Util;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game canvas, its loop and the reader of the data file "mw" (an asset). The file starts
 * with a short entry count and an int file offset per entry (slotOffsets); entry 0 is the
 * sprite bank, 1 fighter B's sheet, 2 to 8 fighter A's parts, then the entries named below.
 */
final class GameCanvas extends Canvas implements Runnable {

	static Random random = new Random();
	static SpriteRenderer renderers[] = new SpriteRenderer[16];
	static int slotOffsets[];
	static int screenState;
	static int width;
	static int height;
	static final int ARENA = 9;
	static final int TABLES = 10;
	static final int UNITS = 11;
	static final int LABELS = 12;
	static final int SCRIPT = 13;
	static final int STAND = 2;
	static final int WALK = 5;
	private static byte pack[];
	private static String packName;
	private static int pos;
	private static int ticks;
	private static int delay;
	private static int keyMask;
	private static int panel = -1;
	private static int panelTick;
	private static int koTicks;
	private static FrameImages arena;
	private static String labels[];
	static Player cue;
	private static Thread thread;

	GameCanvas() {
		width = getWidth();
		height = getHeight();
		load();
	}

	static byte readByte() {
		return pack[pos++];
	}

	static short readShort() {
		// This is big-endian, and Java evaluates left to right, so the high byte is read first.
		// The low byte is masked so that its sign does not spread into the high byte.
		return (short) (pack[pos++] << 8 | pack[pos++] & 0xFF);
	}

	static int readUnsignedShort() {
		return readShort() & 0xFFFF;
	}

	static int readInt() {
		// The high half keeps its sign and the low half is taken unsigned; FFFF then 0001 gives
		// -65535.
		return readShort() << 16 | readUnsignedShort();
	}

	static byte[] readBytes(int count) {
		byte bytes[] = new byte[count];
		// This throws when fewer than count bytes remain.
		System.arraycopy(pack, pos, bytes, 0, count);
		pos += count;
		return bytes;
	}

	/** Reads a pack file whole, and its header into slotOffsets. */
	private static void open(String resource) {
		try {
			pack = Util.inputStreamToBytes(VM.getResourceAsStream(GameCanvas.class, "/" + resource));
		} catch (Exception e) {
			// A missing or unreadable file ends construction with a RuntimeException that carries
			// only the message text.
			throw new RuntimeException(e.toString());
		}
		packName = resource;
		pos = 0;
		// The entry count is a signed short.
		slotOffsets = new int[readShort()];
		for (int i = 0; i < slotOffsets.length; i++)
			slotOffsets[i] = readInt();
	}

	/** Positions the readers at entry index of a pack file. */
	private static void seek(String resource, int offsets[], int index) {
		// The file is read again only when a different file is asked for; within the open file
		// only pos moves.
		if (!resource.equals(packName))
			open(resource);
		pos = offsets[index];
	}

	/**
	 * Loads the FrameImages at entry index into the current slot of a bank; keepPalette is that
	 * of FrameImages.load. This data has no use for layer and the last two flags.
	 */
	static void loadLayer(String resource, int layer, int offsets[], int index, int bank, boolean keepPalette, boolean flagB, boolean flagC) {
		seek(resource, offsets, index);
		FrameImages img = new FrameImages();
		img.load(keepPalette);
		// This replaces the set in the bank's current slot, so setCapacity must have sized
		// frameSets first.
		renderers[bank].frameSets[renderers[bank].current] = img;
	}

	/** Builds bank from the SpriteRenderer at entry index. */
	static void createBank(String resource, int layer, int offsets[], int index, int bank, boolean flagA, boolean flagB) {
		seek(resource, offsets, index);
		// The constructor reads the bank from pos, so the seek must come first.
		renderers[bank] = new SpriteRenderer();
	}

	static int currentTick() {
		return ticks;
	}

	/** Holds the loop for ms milliseconds once (a hit pause). */
	static void setDelay(int ms) {
		// run adds this to the next sleep only and then clears it. A second call before that
		// replaces the value and does not add to it.
		delay = ms;
	}

	/** Shows the message panel (frame >= 0) or hides it (-1); it also hides itself after 2 s. */
	static void applyFrame(int frame) {
		panel = frame;
		// panelTick starts the 40-tick window checked in paint, which is 2 s at 50 ms a tick.
		panelTick = ticks;
	}

	static String readLabel(int id) {
		return labels[id];
	}

	/** Plays the battle's sound cue: every event has the one placeholder sound, count its loops. */
	static void sendEvent(int event, int count) {
		try {
			if (cue == null)
				cue = Manager.createPlayer(VM.getResourceAsStream(GameCanvas.class, "/hit.wav"), "audio/x-wav");
			// In MMAPI a count of -1 loops without end, and 0 is rejected with an exception that
			// is caught below.
			cue.setLoopCount(count);
			cue.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Battle tables (entry TABLES): short row count and 135 shorts a row (typeTable); byte
	 * frame type count, per type byte entry count, then per entry short sequence, byte role,
	 * byte flag (actionTable); byte row count and 17 ints a row (attrTable); seven part rows of
	 * byte count and as many entry indices, -1 for none (sprites); byte spriteIndexA and B.
	 * Labels (entry LABELS): byte count, per label short length and its ASCII bytes. Opponent
	 * script (entry SCRIPT): short word count and the ints of Vm.blocks, the same for
	 * Vm.bitstream, byte start block and byte stack size per player; the script reads code[0],
	 * the fighters' distance, and code[1], the opponent's stamina.
	 */
	private static void load() {
		open("mw");
		seek("mw", slotOffsets, TABLES);
		// The row count times 135 shorts; a row count of 0 gives an empty table.
		UnitManager.typeTable = new short[readShort() * 135];
		for (int i = 0; i < UnitManager.typeTable.length; i++)
			UnitManager.typeTable[i] = readShort();
		// Counts read with readByte are signed, so a count above 127 comes out negative and the
		// array allocation throws.
		UnitManager.typeCount = readByte();
		UnitManager.entryCounts = new byte[UnitManager.typeCount];
		UnitManager.actionTable = new short[UnitManager.typeCount][][];
		for (int t = 0; t < UnitManager.typeCount; t++) {
			UnitManager.entryCounts[t] = readByte();
			UnitManager.actionTable[t] = new short[UnitManager.entryCounts[t]][3];
			for (int e = 0; e < UnitManager.entryCounts[t]; e++) {
				UnitManager.actionTable[t][e][0] = readShort();
				UnitManager.actionTable[t][e][1] = readByte();
				UnitManager.actionTable[t][e][2] = readByte();
			}
		}
		UnitManager.attrTable = new int[readByte() * 17];
		for (int i = 0; i < UnitManager.attrTable.length; i++)
			UnitManager.attrTable[i] = readInt();
		UnitManager.sprites = new byte[7][];
		for (int s = 0; s < 7; s++)
			UnitManager.sprites[s] = readBytes(readByte());
		UnitManager.spriteIndexA = readByte();
		UnitManager.spriteIndexB = readByte();
		seek("mw", slotOffsets, LABELS);
		labels = new String[readByte()];
		for (int i = 0; i < labels.length; i++) {
			byte text[] = readBytes(readShort());
			// Decoded with the platform's default charset, which gives the same text for ASCII
			// bytes.
			labels[i] = new String(text);
		}
		seek("mw", slotOffsets, SCRIPT);
		Vm.reset();
		Vm.blocks = new int[readShort()];
		for (int i = 0; i < Vm.blocks.length; i++)
			Vm.blocks[i] = readInt();
		Vm.bitstream = new int[readShort()];
		for (int i = 0; i < Vm.bitstream.length; i++)
			Vm.bitstream[i] = readInt();
		Vm.cache = new int[] {readByte()};
		Vm.stackLimit = readByte();
		// This leaves room for two stacks of stackLimit each, matching the two entries of
		// stackTop.
		Vm.stack = new int[Vm.stackLimit * 2];
		Vm.stackTop = new int[2];
		Vm.weights = new int[16];
		Vm.values = new int[16];
		Vm.operands = new int[16];
		Vm.flags = new int[16];
		Vm.refs = new int[2];
		Vm.code = new int[2];
		Vm.active = true;
		Vm.initStack(0);
		Vm.initStack(1);
		seek("mw", slotOffsets, ARENA);
		arena = new FrameImages();
		arena.load(false);
		UnitManager.units = new Sprite[2];
		// 71 fields per fighter, filled from entry UNITS by startRound.
		UnitManager.unitData = new int[2 * 71];
		UnitManager.offset = new int[2];
		UnitManager.bounds = new int[3];
		UnitManager.boundingBox = new int[4];
		UnitManager.slotParts = new byte[7][2];
		UnitManager.timers = new byte[2][4];
		UnitManager.flags3 = new byte[3];
		UnitManager.slotType = new byte[3];
		UnitManager.slotSubtype = new byte[3];
		UnitManager.opponentDamageScale = UnitManager.opponentLateStaminaScale = UnitManager.opponentBonusScale = UnitManager.opponentStaminaScale = 65536;
		UnitManager.stackDepth = 1;
		UnitManager.resetState();
		UnitManager.initUnits();
		// startRound needs the tables and arrays above. screenState is set last because paint
		// draws only at 65.
		startRound();
		UnitManager.pushStack(0);
		screenState = 65;
	}

	/** Unit starting fields (entry UNITS): 71 shorts per fighter. Both fighters then stand. */
	static void startRound() {
		seek("mw", slotOffsets, UNITS);
		for (int i = 0; i < UnitManager.unitData.length; i++)
			UnitManager.unitData[i] = readShort();
		BattleScreen.clearOrders();
		BattleScreen.selected = -1;
		BattleScreen.active[0] = BattleScreen.active[1] = true;
		koTicks = 0;
		for (int u = 0; u < 2; u++) {
			UnitManager.applyScaledPosition(u);
			UnitManager.executeMove(u, STAND);
		}
		for (int u = 0; u < 2; u++)
			UnitManager.applyUnitMotion(u, true);
	}

	/**
	 * One battle tick: the player's key, the opponent's script, hints, walking, animation, the
	 * return to standing when a move has played, positions, and the knockout.
	 */
	static void update() {
		ticks++;
		boolean fighting = koTicks == 0;
		if (fighting) {
			// While the player is led along a path the key is not dispatched. keyMask clears
			// either way, so a key pressed then is dropped.
			if (keyMask != 0 && BattleScreen.walkingUnit != 0)
				UnitManager.dispatchAction(0, keyMask);
			keyMask = 0;
			// The script runs once every 20 ticks (1 s), and only when the opponent stands and is
			// not walking a path.
			if (ticks % 20 == 0 && UnitManager.getUnitField(1, 0) == STAND && BattleScreen.walkingUnit != 1) {
				int gap = UnitManager.getUnitX(0) - UnitManager.getUnitX(1);
				// The script sees the distance only, never its sign.
				Vm.code[0] = gap < 0 ? -gap : gap;
				Vm.code[1] = UnitManager.getUnitField(1, 41);
				int action = Vm.execute();
				if (action >= 0)
					UnitManager.performAction(1, action);
			}
			// Bit 0 stops hints for good. Otherwise a hint shows every 100 ticks (5 s) unless
			// timer is reset elsewhere.
			if ((BattleMessages.flags & 1) == 0 && ++BattleMessages.timer >= BattleMessages.HINT_DELAY) {
				BattleMessages.timer = 0;
				UnitManager.popStack(BattleMessages.HINT);
			}
		} else if (--koTicks == 0) {
			BattleScreen.nextRound();
			return;
		}
		for (int u = 0; u < 2; u++) {
			// The partner in a joint animation follows the selected unit's animation.
			if (!BattleScreen.active[u] || u == BattleScreen.partnerOf(BattleScreen.selected))
				continue;
			walk(u);
			UnitManager.units[u].state.tick();
			// When a move's animation has ended, the unit returns to standing. A unit on a path is
			// left to walk.
			if (fighting && u != BattleScreen.walkingUnit && UnitManager.getUnitField(u, 0) != STAND && BattleScreen.canUnitAct(u))
				UnitManager.performAction(u, STAND);
		}
		BattleScreen.updatePan(0);
		for (int u = 0; u < 2; u++)
			UnitManager.applyUnitMotion(u, true);
		// Field 42 at 0 for either fighter is a knockout. It fires once, since fighting stays
		// false until the next round.
		if (fighting && (UnitManager.getUnitField(0, 42) == 0 || UnitManager.getUnitField(1, 42) == 0)) {
			UnitManager.popStack(1);
			koTicks = 60;
		}
	}

	/**
	 * Moves a unit by its action's walk speed (type field 4: units a tick toward the opponent, a
	 * negative speed backs away, the way it faces when both share an x); a free walk lasts while
	 * its animation plays, stops 30 units short of the opponent and backs away no further than
	 * 100, so both stay on the screen. A unit backed against the arena's edge pushes the opponent
	 * away instead, and the opponent turns to follow a unit backing away (after a grapple both
	 * share an x). A unit on a path walks to its goal (the opponent, or the centre for move mode
	 * 2) and then takes the next path step.
	 */
	private static void walk(int u) {
		boolean led = u == BattleScreen.walkingUnit && BattleScreen.pathLen > 0;
		// A led unit is forced into the walk move whatever it was doing.
		if (led && UnitManager.getUnitField(u, 0) != WALK)
			UnitManager.executeMove(u, WALK);
		int speed = UnitManager.getTypeValue(UnitManager.getUnitField(u, 0), 4);
		int other = UnitManager.getUnitField(u, 1);
		int x = UnitManager.getUnitX(u);
		int goal = led && BattleScreen.moveMode == 2 ? 0 : UnitManager.getUnitX(other);
		int gap = goal > x ? goal - x : x - goal;
		// A free walk ends with its animation. Forward it stops within 30 units; backward it stops
		// at 100 or more.
		if (speed == 0 || (!led && (BattleScreen.canUnitAct(u) || (speed > 0 ? gap <= 30 : gap >= 100))))
			return;
		// Snapping to the goal avoids overshooting it: x 95, goal 100 and speed 8 ends at 100.
		if (led && gap <= speed)
			x = goal;
		else
			x += goal > x || (goal == x && UnitManager.getUnitField(u, 31) >= 0) ? speed : -speed;
		if (BattleScreen.clampTarget(x, UnitManager.getUnitZ(u))) {
			// The overshoot past the edge is passed to the opponent: x 120 clamps to 115, so the
			// opponent moves by -5.
			UnitManager.setUnitX(other, UnitManager.getUnitX(other) + UnitManager.bounds[0] - x);
			x = UnitManager.bounds[0];
		}
		UnitManager.setUnitX(u, x);
		if (speed < 0)
			UnitManager.units[other].facing = UnitManager.computeFacing(other);
		// Only an exact arrival at the goal takes the next path step.
		if (led && x == goal)
			Vm.step(u);
	}

	/**
	 * The battle: arena, fighters, bars of health (field 42) and stamina (field 41) below the top
	 * banner's place, and the message.
	 */
	protected synchronized void paint(Graphics g) {
		g.setClip(0, 0, width, height);
		g.setColor(0x101018);
		g.fillRect(0, 0, width, height);
		// Outside state 65 only the background is drawn.
		if (screenState != 65)
			return;
		arena.drawFrame(g, BattleScreen.viewX, BattleScreen.viewY, Graphics.HCENTER | Graphics.VCENTER);
		UnitManager.drawUnits(g);
		// The clip is set again so that the bars and panel cover the whole screen whatever
		// drawUnits left.
		g.setClip(0, 0, width, height);
		for (int u = 0; u < 2; u++) {
			int x = u == 0 ? 10 : width / 2 + 10;
			bar(g, x, 70, UnitManager.getUnitField(u, 42), UnitManager.getMaxEnergy(u), 14, u == 0 ? 0xD02020 : 0x2040E0);
			bar(g, x, 90, UnitManager.getUnitField(u, 41), UnitManager.getUnitField(u, 43), 8, 0xE0C020);
		}
		if (panel >= 0 && ticks - panelTick < 40) {
			g.setColor(0x000000);
			g.fillRect(20, 130, width - 40, 40);
			g.setColor(0xFFFFFF);
			// MIDP drawRect spans width + 1 pixels, so 41 and 39 keep the outline on the filled
			// box.
			g.drawRect(20, 130, width - 41, 39);
			g.drawString(UnitManager.message, width / 2, 140, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private static void bar(Graphics g, int x, int y, int value, int max, int h, int colour) {
		int w = width / 2 - 20;
		g.setColor(0x404040);
		g.fillRect(x, y, w, h);
		g.setColor(colour);
		// The width is scaled by value / max; with w 100, value 30 and max 120 it is 25. max must
		// not be 0.
		g.fillRect(x, y, w * value / max, h);
	}

	/**
	 * MIDP keys to the battle's key masks: fire 2 (strike), up 4 (kick), down 32 (grapple), left
	 * and right 8 (toward the opponent) or 16 (away); any other key gives 1, which picks nothing.
	 */
	protected void keyPressed(int keyCode) {
		// At an equal x the opponent counts as on the right.
		boolean right = UnitManager.getUnitX(1) >= UnitManager.getUnitX(0);
		switch (getGameAction(keyCode)) {
		case FIRE:
			keyMask = 2;
			break;
		case UP:
			keyMask = 4;
			break;
		case DOWN:
			keyMask = 32;
			break;
		case LEFT:
			keyMask = right ? 16 : 8;
			break;
		case RIGHT:
			keyMask = right ? 8 : 16;
			break;
		default:
			// This is non-zero, so dispatchAction still runs with it.
			keyMask = 1;
		}
	}

	/** The loop: a battle tick, then painting, about 20 times a second. */
	public void run() {
		Thread me = Thread.currentThread();
		while (thread == me) {
			// paint holds the same lock, so a frame never shows a half-finished tick.
			synchronized (this) {
				update();
			}
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(50 + delay);
			} catch (InterruptedException e) {
			}
			delay = 0;
		}
	}

	/** Starts the loop unless it runs. */
	void start() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	/** Stops the loop and waits for its last tick. */
	void stop() {
		Thread t = thread;
		thread = null;
		// The loop's own thread skips the join, since it would wait for itself forever.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
}

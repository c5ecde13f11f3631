/**
 * Battle state: the joint-animation selection, the pending walk (path), the view scroll and the
 * round. The arena is the square of world units -115 to 115 on x and z.
 */
final class BattleScreen {

    static int selected = -1;
    static boolean active[] = {true, true, true};
    static int frameIds[] = new int[3];
    // A walk: moveMode is the current path step, pendingAction the action taken at its end.
    static int path[] = new int[4];
    static int pathIndex;
    static int pathLen;
    static int walkingUnit = -1;
    static int pendingAction = -1;
    static int moveMode = -1;
    static int dragCount;
    static Sprite cursorA;
    static Sprite cursorB;
    static boolean hasTarget;
    static int viewX;
    static int viewY;
    static int boxMinX1;
    static int boxMaxX1;
    static int boxMinX2;
    static int boxMaxX2;
    static int targetMinX;
    static int targetMaxX;
    // Axis of the last clampTarget that hit the arena edge: 0 for x, 2 for z, -1 for none.
    static int clampAxis = -1;
    static boolean inBonus;
    static int bonusA = -1;
    static int touchedKey = -1;
    static int gameMode;
    static int level;
    static int nextScreen;
    static int turnCounter;
    static boolean flagD;
    static int shake;

    static final int EDGE = 115;

    /** The other fighter. */
    static int partnerOf(int unit) {
        // Only units 0 and 1 exist; with -1 (nothing selected) this gives 2, which matches
        // neither, so no unit is skipped as a partner.
        return 1 - unit;
    }

    static void selectUnit(int unit) {
        selected = unit;
    }

    static void refreshUnit(int unit) {
        UnitManager.applyUnitMotion(unit, true);
    }

    /** True once the unit's animation has played through. */
    static boolean canUnitAct(int unit) {
        return UnitManager.units[unit].state.finished;
    }

    /** Drops a pending walk and the action waiting at its end. */
    static void clearOrders() {
        walkingUnit = -1;
        pendingAction = -1;
        moveMode = -1;
        // A pathLen of 0 is what stops the walk loop from leading this unit.
        pathLen = 0;
    }

    /** Starts the screen shake again. */
    static void resetShake() {
        shake = 8;
    }

    /**
     * True when x, z lies outside the arena; then the nearest point inside goes to
     * UnitManager.bounds[0] and [2] and the axis crossed (0 for x, else 2) to clampAxis.
     */
    static boolean clampTarget(int x, int z) {
        // Each axis is held to -115..115 separately; x = 130 becomes 115.
        int cx = x < -EDGE ? -EDGE : x > EDGE ? EDGE : x;
        int cz = z < -EDGE ? -EDGE : z > EDGE ? EDGE : z;
        if(cx == x && cz == z) {
            clampAxis = -1;
            return false;
        }
        UnitManager.bounds[0] = cx;
        UnitManager.bounds[2] = cz;
        // When both axes are clamped, x is reported, so clampAxis is 0.
        clampAxis = cx != x ? 0 : 2;
        return true;
    }

    /**
     * Scrolls the view to centre the unit and its opponent, keeping the arena's edges (320 pixels
     * either side of its centre) at least 40 pixels inside the screen, room for a fighter there;
     * the arena's centre line sits at 360.
     */
    static void updatePan(int unit) {
        UnitManager.setScreenOffset((UnitManager.getUnitX(unit) + UnitManager.getUnitX(UnitManager.getUnitField(unit, 1))) / 2, 0, 0);
        // limit is how far the midpoint may stray from the centre. With width 240 it is 240, so
        // viewX is -120 and the arena's right edge lands at 200, 40 pixels inside.
        int limit = 320 + 40 - GameCanvas.width / 2;
        int mid = UnitManager.offset[0] < -limit ? -limit : UnitManager.offset[0] > limit ? limit : UnitManager.offset[0];
        viewX = GameCanvas.width / 2 - mid;
        // shake is read and then counted down each tick. Bit 1 of it jolts the view 4 pixels down,
        // so shake 8 to 1 gives 0, 4, 4, 0, 0, 4, 4, 0.
        viewY = 360 + (shake > 0 ? (shake-- & 2) * 2 : 0);
    }

    /** Starts the next round: fighters back to their starting fields, then the opening message. */
    static void nextRound() {
        turnCounter++;
        GameCanvas.startRound();
        UnitManager.popStack(0);
    }
}

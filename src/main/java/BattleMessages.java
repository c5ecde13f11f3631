/**
 * The battle's messages: which label each message id shows, and the hints that rotate after a
 * delay until the player has made an attacking move.
 */
final class BattleMessages {

    /** Bit 0: the player has made an attacking move, so no more hints are shown. */
    static int flags;
    /** Ticks since the player was last hurt; a hint shows when it reaches HINT_DELAY. */
    static int timer;
    /** The label index picked for each message id. */
    static int labelIds[] = new int[10];
    static final int HINT = 2;
    static final int HINT_DELAY = 100;
    private static int rotation;

    /** Message id HINT takes the next of labels 2 to 4 each time; the others show their own. */
    static void prepareLabel(int id) {
        // rotation counts every hint shown, so HINT takes labels 2, 3, 4, 2 and so on; the fifth
        // hint takes 2 + 4 % 3 = 3.
        labelIds[id] = id == HINT ? HINT + rotation++ % 3 : id;
    }
}

/*
 * Holds the single integer constant for the center_quit_options array.
 */
package j2me.sample.tim;

public final class R$array {
	public static final int center_quit_options = 0x7f040000;
}

/*
 * Holds the single integer constant for the exitad_background color.
 */
package j2me.sample.tim;

public final class R$color {
	public static final int exitad_background = 0x7f050000;
}

/*
 * Integer constants naming four layouts: adwrapper, exitad, main and progressad.
 */
package j2me.sample.tim;

public final class R$layout {
	public static final int adwrapper = 0x7f030000;
	public static final int exitad = 0x7f030001;
	public static final int main = 0x7f030002;
	public static final int progressad = 0x7f030003;
}

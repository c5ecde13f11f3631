/*
 * Integer constants for seven strings, such as app_name and hello; their values do not follow
 * declaration order.
 */
package j2me.sample.tim;

public final class R$string {
	public static final int app_name = 0x7f060001;
	public static final int btn_no = 0x7f060003;
	public static final int btn_yes = 0x7f060002;
	public static final int games = 0x7f060006;
	public static final int hello = 0x7f060000;
	public static final int more = 0x7f060005;
	public static final int paused = 0x7f060004;
}

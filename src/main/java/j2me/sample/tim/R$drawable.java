/*
 * Named integer constants for drawable images: close and resume buttons in normal and focus
 * states, an exit button, a launcher icon and a wait image.
 */
package j2me.sample.tim;

public final class R$drawable {
	public static final int btn_close_focus = 0x7f020000;
	public static final int btn_close_normal = 0x7f020001;
	public static final int btn_exit = 0x7f020002;
	public static final int btn_resume = 0x7f020003;
	public static final int btn_resume_focus = 0x7f020004;
	public static final int btn_resume_normal = 0x7f020005;
	public static final int ic_launcher = 0x7f020006;
	public static final int wait = 0x7f020007;
}

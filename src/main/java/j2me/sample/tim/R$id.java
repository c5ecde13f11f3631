/*
 * Integer constants naming eleven view ids, from wrap to init_progress; they are listed by name,
 * so their values do not rise in declaration order.
 */
package j2me.sample.tim;

public final class R$id {
	public static final int ad_listview = 0x7f070002;
	public static final int adv_container = 0x7f070003;
	public static final int button_container = 0x7f070004;
	public static final int button_exit = 0x7f070008;
	public static final int button_resume = 0x7f070007;
	public static final int gameentry_frame = 0x7f070001;
	public static final int init_progress = 0x7f07000a;
	public static final int init_status = 0x7f070009;
	public static final int text_2 = 0x7f070006;
	public static final int text_paused = 0x7f070005;
	public static final int wrap = 0x7f070000;
}

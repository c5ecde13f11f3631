/*
 * Holds global, mutable static settings: the logical resource size, ad switches, progress timing,
 * the promoted-game list and the display density. mDpi starts at high density, which leaves the
 * density scaling in AsyncImageLoader at a factor of 1 until it is changed.
 */
package j2me.sample;

import android.util.DisplayMetrics;

public class GameConfig {

	static public String gamename = "tim";

	static public boolean passMoveTouchEvent = true;// 是否不处理move事件

	static public int gameWidth = 360; // 游戏资源的宽
	static public int gameHeight = 640; // 游戏资源的高

	/* 广告信息 */
	static public boolean TOPADBANNER = false; // 是否显示横幅广告
	static public boolean PROGRESSADBANNER = true; // 是否显示进度条Freez广告
	static public boolean QUITADBANNER = true; // 是否显示退出游戏Freez广告
	static public boolean EXTRABACKKEY = true; // 是否使用back键直接弹出广告退出游戏
	static public long PROGRESS_MIN_TIMEMILLIS = 10000;// 进度条展示的最短时间毫秒
	static public long PROGRESS_MAX_TIMEMILLIS = 10000; // 进度条展示的最长时间毫秒

	// 互推信息
	static public int haloAdCount = 0;
	/**
	 * ExitAdView decides whether to show this list from haloAdCount, not from the length of this
	 * array.
	 */
	static public HaloAd[] mHaloAds = null;

	static public float mDpi = DisplayMetrics.DENSITY_HIGH;

}

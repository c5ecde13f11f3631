/*
 * Plain data for one promoted entry: its package, thumbnail and content URLs, and a type that is
 * SUGGESTGAME by default or FREEZMOB.
 */
package j2me.sample;

public class HaloAd {
	static public final int SUGGESTGAME = 0;
	static public final int FREEZMOB = 1;
	public boolean selfpkg = false;
	public String thumbUrl;
	public String contentUrl;
	public String pkgname;
	public int type = SUGGESTGAME;
}

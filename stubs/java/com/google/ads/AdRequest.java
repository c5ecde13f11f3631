// Stand-in for the old AdMob SDK (no ad network here): a plain ad request.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}

// Stand-in for the old AdMob SDK (no ad network here): the ad sizes.
package com.google.ads;

public enum AdSize {
	BANNER,
	IAB_MRECT
}

// Stand-in for the old AdMob SDK (no ad network here): an ad as its listener sees it.
package com.google.ads;

public interface Ad {
}

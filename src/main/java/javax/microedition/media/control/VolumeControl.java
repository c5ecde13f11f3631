/*
 * A media control for a player's volume level and mute state.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;

public interface VolumeControl extends Control {

	int getLevel();

	boolean isMuted();

	int setLevel(int level);

	void setMute(boolean mute);
}

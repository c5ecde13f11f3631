/*
 * Wraps a MediaPlayer as a volume control. It remembers the last level set, starting at 50, and
 * always reports that it is not muted.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import javax.microedition.media.control.VolumeControl;

public class VolumeControlImpl implements VolumeControl {
	MediaPlayer mediaPlayer = null;

	public VolumeControlImpl(MediaPlayer mp) {
		mediaPlayer = mp;
	}

	@Override
	public int getLevel() {
		return level;
	}

	@Override
	public boolean isMuted() {
		return false;
	}

	private int level = 50;

	@Override
	public int setLevel(int level) {
		// The level is divided by 50 and applied equally to both channels, so 25 gives 0.5 and 50
		// gives 1.0.
		mediaPlayer.setVolume(level / 50.0f, level / 50.0f);
		this.level = level;
		return this.level;
	}

	@Override
	public void setMute(boolean mute) {
	}
}

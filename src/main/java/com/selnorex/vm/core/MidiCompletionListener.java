/*
 * Restarts a MIDI player when Android reports that playback finished, for as long as loops remain.
 * A finished playback that was running drops the player's state back to PREFETCHED. If loopCount
 * is above 1, it is decremented, EOM is set and start is called again. For example, loopCount 3
 * gives three plays in all. A MediaException on restart sets loopCount to 1, which stops any
 * further looping.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class MidiCompletionListener implements MediaPlayer.OnCompletionListener {

	final MidiPlayer	player;

	MidiCompletionListener(MidiPlayer player) {
		this.player = player;
	}

	@Override
	public final void onCompletion(MediaPlayer p) {
		// Only a player in a state above PREFETCHED, meaning it was started, is handled;
		// completions in any other state are ignored.
		if (this.player.state > Player.PREFETCHED) {
			this.player.state = Player.PREFETCHED;
			if (this.player.loopCount > 1) {
				this.player.loopCount--;
				this.player.EOM = true;
				try {
					player.start();
				} catch (MediaException me) {
					this.player.loopCount = 1;
				}
			}
		}
	}
}

/*
 * Adapts an Android MediaPlayer to the J2ME Player interface. The J2ME state lives in its own
 * field and is set by the lifecycle methods, while playback calls go straight to the MediaPlayer.
 * A completion listener is registered with this object; start rewinds first when EOM is set. Times
 * convert between Android milliseconds and J2ME microseconds.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * MIDP下音频播放器接口实现类
 * 
 * 
 */
public class MidiPlayer implements Player {
	int state;
	/**
	 * Counts other than -1 are only recorded here; the MediaPlayer itself is only told looping on
	 * or off.
	 */
	int loopCount = 1;
	/**
	 * Cleared by setMediaTime and start; when it is true, start seeks to zero before playing.
	 */
	boolean EOM = false; // end of media

	MediaPlayer mediaPlayer;
	private String mimeType;
	private String fileName;
	
	public MidiPlayer(MediaPlayer player, String type,String fileName) {
		mediaPlayer = player;
		// The state changes only through the Player methods below and never consults the
		// MediaPlayer.
		this.state = UNREALIZED;
		mimeType = type;
		this.fileName = fileName;
		mediaPlayer.setOnCompletionListener(new MidiCompletionListener(this));
	}

	@Override
	public void addPlayerListener(PlayerListener playerlistener) {

	}

	@Override
	public void close() {
		// The guard makes close idempotent, and errors from stop or release are swallowed.
		if (state != CLOSED) {
			state = CLOSED;
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void deallocate() {
		// Acts only from PREFETCHED or STARTED, pausing first if started, then drops back to
		// REALIZED.
		if (state >= PREFETCHED) {
			if (state == STARTED)
				stop();
			state = REALIZED;
		}
	}

	@Override
	public String getContentType() {
		return mimeType;
	}

	@Override
	public Control getControl(String controlType) {
		// Matching by suffix accepts both short and fully qualified names; each call returns a new
		// control wrapper.
		if (controlType.endsWith("VolumeControl")) {
			return new VolumeControlImpl(mediaPlayer);
		}
		return null;
	}

	@Override
	public Control[] getControls() {
		Control[] controls = new Control[1];
		controls[0] = new VolumeControlImpl(mediaPlayer);
		return controls;
	}

	@Override
	public long getDuration() {
		// Converts milliseconds to microseconds.
		return mediaPlayer.getDuration() * 1000;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	@Override
	public long getMediaTime() {
		return mediaPlayer.getCurrentPosition() * 1000;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public void prefetch() {
		state = PREFETCHED;
	}

	@Override
	public void realize() {
		state = REALIZED;
	}

	@Override
	public void removePlayerListener(PlayerListener playerlistener) {

	}

	@Override
	public void setLoopCount(int count) {
		// -1 means loop forever; any other count turns looping off.
		if (count == -1) {
			mediaPlayer.setLooping(true);
		} else {
			mediaPlayer.setLooping(false);
			loopCount = count;
		}
	}

	@Override
	public long setMediaTime(long now) {
		// Example: duration 5000 ms gives 5,000,000 µs, so now = 7,000,000 is clamped to 5,000,000
		// and seekTo receives 5000.
		long duration = mediaPlayer.getDuration() * 1000L;
		if (now > duration)
			now = duration;
		mediaPlayer.seekTo((int) (now / 1000));
		EOM = false;
		return now;
	}

	@Override
	public void start() throws MediaException {
		try {
			// The state is set before starting, so it reads STARTED even if start throws, because
			// exceptions are logged and not rethrown.
			state = STARTED;
			if (EOM) {
				mediaPlayer.seekTo(0);
				EOM = false;
			}
			mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void stop() {
		try {
			// Pausing instead of stopping lets the MediaPlayer start again without being prepared.
			state = PREFETCHED;
			mediaPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Checks players created by Manager.createPlayer from in-memory streams; each is backed by an
 * Android MediaPlayer seen through its Robolectric shadow. setUp points the VM's media cache at a
 * media folder in the activity's cache and loads a MIDlet. It also makes every Android player
 * report a 2000 ms duration with no preparation delay. The tests follow the Java ME player states
 * alongside the Android ones through starting, volume, seeking, the VM's pause, resume and
 * destroy, cache file naming, and finite loop counts.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.selnorex.vm.ScreenTest.TestMIDlet;
import com.selnorex.vm.core.MidiPlayer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;

/** Players from streams, cached by CRC, driven by the VM's life cycle. */
@RunWith(VMTestRunner.class)
public class MediaTest {

	File cache;
	byte[] sound = "RIFF-sound-data".getBytes();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VM.init(activity, 360, 640, 1f, 1f);
		cache = new File(activity.getCacheDir(), "media");
		VM.setMediaCachePath(cache + "/");
		VM.loadApp(new TestMIDlet());
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(2000, 0));
	}

	Player player(byte[] data, String type) throws Exception {
		return Manager.createPlayer(new ByteArrayInputStream(data), type);
	}

	static ShadowMediaPlayer shadow(Player p) {
		// Every player these tests create, WAV and MP3 included, is a MidiPlayer wrapping one
		// Android MediaPlayer.
		return shadowOf(((MidiPlayer) p).getMediaPlayer());
	}

	@Test
	public void playsAndFollowsTheVM() throws Exception {
		Player p = player(sound, "audio/x-wav");
		Player other = player("MThd".getBytes(), "audio/midi");
		p.realize();
		p.prefetch();
		// -1 means loop forever and maps onto Android's own looping flag.
		p.setLoopCount(-1);
		p.start();
		assertEquals(Player.STARTED, p.getState());
		assertEquals(State.STARTED, shadow(p).getState());
		assertTrue(((MidiPlayer) p).getMediaPlayer().isLooping());
		((VolumeControl) p.getControl("VolumeControl")).setLevel(25);
		// Level 25 of 100 becomes 0.5 on the Android side, so the mapping is not level/100.
		assertEquals(0.5f, shadow(p).getLeftVolume(), 0f);
		// Times are in microseconds, so the 2000 ms duration reads as 2,000,000.
		assertEquals(2000000, p.getDuration());
		assertEquals(500000, p.setMediaTime(500000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500000, p.getMediaTime());
		// A seek past the end is clamped to the duration, and the clamped value is returned.
		assertEquals(2000000, p.setMediaTime(9000000));

		// pause reaches started players only; resume restarts them from the beginning
		VM.onPause();
		assertEquals(State.PAUSED, shadow(p).getState());
		assertEquals(State.PREPARED, shadow(other).getState());
		VM.onResume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.STARTED, shadow(p).getState());
		assertEquals(0, p.getMediaTime());
		p.stop();
		assertEquals(Player.PREFETCHED, p.getState());
		// A stopped player is not restarted by a later resume; its Android player stays paused.
		VM.onResume();
		assertEquals(State.PAUSED, shadow(p).getState());
		VM.onDestroy();
		assertEquals(Player.CLOSED, p.getState());
		assertEquals(Player.CLOSED, other.getState());
		// Destroy closes every player, including one never started, and the Android player is
		// released into its END state.
		assertEquals(State.END, shadow(p).getState());
	}

	@Test
	public void cacheNamesAndLoops() throws Exception {
		CRC32 crc = new CRC32();
		crc.update(sound);
		// The cache file is named by the data's CRC-32 in hex plus an extension taken from the
		// content type; the type match ignores case, so both MPEG calls share one .mp3 file.
		player(sound, "audio/mpeg");
		player(sound, "AUDIO/MPEG");
		// audio/basic still leaves its .snd file in the cache but gives no player.
		assertNull(player(sound, "audio/basic"));
		String[] files = cache.list();
		Arrays.sort(files);
		String name = Long.toHexString(crc.getValue());
		// Long.toHexString drops leading zeros, so the file name is the CRC without padding.
		assertEquals("[" + name + ".mp3, " + name + ".snd]", Arrays.toString(files));
		try {
			// A null stream is reported as an IOException.
			Manager.createPlayer(null, "audio/midi");
			fail();
		} catch (IOException e) {
		}

		// a loop count of 2 plays twice, then the player stops at the end
		Player p = player(sound, "audio/amr");
		p.setLoopCount(2);
		p.start();
		// The first completion starts the second pass; the second completion ends the run and
		// drops the player back to PREFETCHED.
		shadow(p).invokeCompletionListener();
		assertEquals(Player.STARTED, p.getState());
		assertEquals(State.STARTED, shadow(p).getState());
		shadow(p).invokeCompletionListener();
		assertEquals(Player.PREFETCHED, p.getState());
		// A finite count is kept on completion rather than through Android's looping flag, which
		// stays off.
		assertFalse(((MidiPlayer) p).getMediaPlayer().isLooping());
	}
}

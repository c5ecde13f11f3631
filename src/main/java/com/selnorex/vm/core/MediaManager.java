/*
 * Turns a J2ME audio stream into an Android MediaPlayer-backed Player. The bytes go to a cache
 * file named from their CRC plus an extension picked from the MIME type, and a MediaPlayer is
 * prepared from that file. Each Player created is kept in a pool, so the lifecycle hooks onPause,
 * onResume and onDestroy can pause, restart or close them all together.
 */
package com.selnorex.vm.core;

import android.media.MediaPlayer;

import com.selnorex.vm.VM;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MediaManager {
	/**
	 * Directory prefix set by setMediaCachePath; cache file names are appended to it exactly as
	 * given, with no separator added.
	 */
	private String cache_Path;
	/**
	 * Holds every Player that getPlayer hands out and is created on first use; onDestroy closes
	 * the entries but does not remove them.
	 */
	private Vector pool;
	public boolean isPause;

	/**
	 * type must be non-null because it is lowercased. Returns null when setDataSource fails or the
	 * type is not one of the five handled ones; any other failure becomes a MediaException.
	 */
	public Player getPlayer(InputStream stream, String type) throws IOException,
			MediaException {
		if (pool == null) {
			pool = new Vector();
		}

		// 根据类型确定缓存文件扩展名
		String extension = "";
		// Lowercasing makes the matching case-insensitive, and the lowered string is also what
		// MidiPlayer reports as its content type.
		type = type.toLowerCase();
		if (type.equals("audio/basic")) {
			extension = ".snd";
		} else if (type.equals("audio/midi")) {
			extension = ".mid";
		} else if (type.equals("audio/x-wav")) {
			extension = ".wav";
		} else if (type.equals("audio/amr")) {
			extension = ".amr";
		} else if (type.equals("audio/amr-wb")) {
			extension = ".amr";
		} else if (type.equals("audio/mpeg")) {
			extension = ".mp3";
		}
		// This is checked outside the try, so a null stream surfaces as IOException rather than
		// MediaException.
		if (stream == null)
			throw new IOException("stream is null.");
		
		MediaPlayer mediaPlayer;
		String cacheName;
		try {
			byte[] data = Util.inputStreamToBytes(stream);
			// For example, CRC 0x1a2b with audio/midi gives "1a2b.mid", so identical audio data
			// maps to one cache file.
			cacheName = String.format("%x%s", Util.getCrc(data),
					extension);
			String cacheSystemPath = cache_Path + cacheName;

			File file = new File(cacheSystemPath);
			// An existing file is reused as is, without comparing contents.
			if (!file.exists()) {
				// An asset at crackSound/ plus the cache name, when present, replaces the stream's
				// bytes; a failure to open it means no replacement.
				InputStream is = null;
				try {
					is = VM.getActivity().getResources().getAssets().open("crackSound/"+cacheName);
				} catch (IOException e) {
					is = null;
				}
				// 资源中存在替换音频时使用替换音频
				if(is!=null) {
					data = Util.inputStreamToBytes(is);
				}
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			}
			// The player reads from the cached file through its descriptor, not from the original
			// stream.
			FileInputStream fis = new FileInputStream(cacheSystemPath);
			FileDescriptor fd = fis.getFD();
			mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource(fd);
			} catch (IOException ioe) {
				// 输入输出异常
				return null;
			}
			// Prepared synchronously, so the returned player can start at once.
			mediaPlayer.prepare();
			fis.close();
		} catch (Exception e) {
			// Every other failure, including a failed prepare, is logged and surfaces as a bare
			// MediaException.
			e.printStackTrace();
			throw new MediaException();
		}
		// audio/basic and unrecognised types fall through, release the player and return null.
		if (type.equals("audio/basic")) {
			
		} else if (type.equals("audio/midi")) {
			// All five recognised types share MidiPlayer; adding it to the pool lets the lifecycle
			// hooks reach it.
			MidiPlayer p = new MidiPlayer(mediaPlayer, type,cacheName);
			pool.addElement(p);
			return p;
		} else if (type.equals("audio/x-wav")) {
			MidiPlayer p = new MidiPlayer(mediaPlayer, type,cacheName);
			pool.addElement(p);
			return p;
		} else if (type.equals("audio/amr")) {
			MidiPlayer p = new MidiPlayer(mediaPlayer, type,cacheName);
			pool.addElement(p);
			return p;
		} else if (type.equals("audio/amr-wb")) {
			MidiPlayer p = new MidiPlayer(mediaPlayer, type,cacheName);
			pool.addElement(p);
			return p;
		} else if (type.equals("audio/mpeg")) {
			MidiPlayer p = new MidiPlayer(mediaPlayer, type,cacheName);
			pool.addElement(p);
			return p;
		}
		mediaPlayer.release();
		return null;
	}

	/**
	 * Players built from a path are not supported; this always returns null.
	 */
	public Player getPlayer(String path) {
		return null;
	}

	/**
	 * Closes each pooled player, and an exception from one does not stop the rest.
	 */
	public void onDestroy() {
		if (pool != null)
			for (int i = 0; i < pool.size(); i++) {
				MidiPlayer p = (MidiPlayer) pool.elementAt(i);
				try {
					p.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public void onPause() {
		if (pool != null)
			for (int i = 0; i < pool.size(); i++) {
				MidiPlayer p = (MidiPlayer) pool.elementAt(i);
				try {
					// Only players whose J2ME state is STARTED are paused, and that state is left
					// as is so onResume can find them again.
					if (p.getState() == Player.STARTED){
						p.getMediaPlayer().pause();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
	}

	public void onResume() {
		if (pool != null) {
			for (int i = 0; i < pool.size(); i++) {
				MidiPlayer p = (MidiPlayer) pool.elementAt(i);
				try {
					if (p.getState() == Player.STARTED){
						// Resuming restarts from the beginning, not from where playback was
						// paused.
						p.getMediaPlayer().seekTo(0);
						p.getMediaPlayer().start();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates the directory tree right away; the mkdirs result is ignored, so an existing
	 * directory is fine.
	 */
	public void setMediaCachePath(String path) {
		this.cache_Path = path;
		new File(this.cache_Path).mkdirs();
	}
}

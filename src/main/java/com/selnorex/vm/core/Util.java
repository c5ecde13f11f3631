package com.selnorex.vm.core;

import android.os.Environment;
import android.util.Log;

import j2me.sample.J2MESampleActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Checksums, stream reading, debug logging and the card check shared by the runtime.
 */
public class Util {

	/**
	 * CRC-32 of the whole array, as an int; image and sound data are known by it.
	 */
	public static int getCrc(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		// The CRC is a 32-bit unsigned value cast to int, so it can come out negative.
		return (int) crc.getValue();
	}

	/**
	 * CRC-32 of the first width*height colours, each taken as 4 bytes, high byte first.
	 */
	public static int getCrc(int[] rgb, int width, int height) {
		// width*height pixels at 4 bytes each: 2 by 3 gives 24 bytes. rgb must hold at least
		// width*height values.
		byte[] data = new byte[width * height * 4];
		for (int i = 0; i < width * height; i++) {
			// High byte first, so an ARGB colour goes in as A, R, G, B.
			data[i * 4] = (byte) (rgb[i] >> 24);
			data[i * 4 + 1] = (byte) (rgb[i] >> 16);
			data[i * 4 + 2] = (byte) (rgb[i] >> 8);
			data[i * 4 + 3] = (byte) rgb[i];
		}
		return getCrc(data);
	}

	/**
	 * Reads the stream to its end; the stream is left open.
	 */
	public static byte[] inputStreamToBytes(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// Blocks until the stream reports its end with -1.
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	public static void debug(String msg) {
		// Logs only when J2MESampleActivity.DEBUG is set.
		if (J2MESampleActivity.DEBUG) {
			Log.d("VM", msg);
		}
	}

	/**
	 * True while external storage is mounted.
	 */
	public static boolean checkSDCARD() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
}

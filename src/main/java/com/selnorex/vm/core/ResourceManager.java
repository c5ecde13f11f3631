/*
 * Opens game resources from the Android application's assets. A leading slash is stripped, so a
 * J2ME-style path such as "/img/a.png" maps to the asset "img/a.png".
 */
package com.selnorex.vm.core;

import com.selnorex.vm.VM;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public class ResourceManager {
	/**
	 * 资源缓冲区大小
	 */
	private static int	BUFFER_SIZE	= 8192;

	public InputStream open(Class resourceClass, String path) {
		InputStream is = null;
		try {
			if (path.startsWith("/"))
				path = path.substring(1);
			is = VM.getActivity().getAssets().open(path);
		} catch (IOException e) {
			// An open failure is swallowed here, so the caller receives null instead of an
			// exception.
			String str = "ResourceManager open error:" + e.toString();
		}
		return is;
	}
	ZipFile	zipFile	= null;

	/**
	 * Opens the given path as a zip archive; an IOException is printed and leaves zipFile as it
	 * was.
	 */
	public void setResPath(String path) {
		try {
			zipFile = new ZipFile(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

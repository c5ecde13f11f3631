package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

public class FileConnectionImpl implements FileConnection {
	/**
	 * Null whenever the URL did not name a path under /sdcard/; the methods that use it check for
	 * null first.
	 */
	private File file;

	public FileConnectionImpl(String url) {
		if (url.toLowerCase().startsWith("file:///sdcard/")) {
			this.file = new File(url.substring(7));
		}
	}

	public static Enumeration listRoots() {
		Vector result = new Vector();
		// Without a passing check the returned enumeration is empty.
		if (com.selnorex.vm.core.Util.checkSDCARD()) {
			result.addElement("/sdcard/");
		}
		return result.elements();
	}

	/**
	 * The free space of the volume that holds the file, or its folder while it does not exist.
	 */
	public long availableSize() {
		return file != null ? (file.exists() ? file : file.getParentFile()).getUsableSpace() : 0;
	}

	public boolean canRead() {
		return file != null ? file.canRead() : false;
	}

	public boolean canWrite() {
		return file != null ? file.canWrite() : false;
	}

	public void close() {
	}

	public void create() throws IOException {
		if (file != null) {
			// A file that already exists is left as it is, while a missing parent folder makes
			// createNewFile throw an IOException to the caller.
			file.createNewFile();
		}
	}

	public void delete() {
		if (file != null) {
			file.delete();
		}
	}

	public long directorySize(boolean includeSubDirs) {
		return 0;
	}

	public boolean exists() {
		return file != null ? file.exists() : false;
	}

	public long fileSize() {
		return file != null ? file.length() : 0;
	}

	public String getName() {
		return file != null ? file.getName() : null;
	}

	public String getPath() {
		return file != null ? file.getPath() : null;
	}

	public String getURL() {
		// Gives only the path part of the file URI, with no scheme, so "/sdcard/a.txt" stays
		// "/sdcard/a.txt"; a folder that exists gets a trailing slash.
		return file != null ? file.toURI().getPath() : null;
	}

	public boolean isDirectory() {
		return file != null ? file.isDirectory() : false;
	}

	public boolean isHidden() {
		return file != null ? file.isHidden() : false;
	}

	public boolean isOpen() {
		return false;
	}

	public long lastModified() {
		return file != null ? file.lastModified() : 0;
	}

	/**
	 * Returns null when there is no backing file. Otherwise it copies the bare entry names into a
	 * Vector to expose them as an Enumeration; a file or a missing path has none.
	 */
	public Enumeration list() {
		if (file == null) {
			return null;
		}
		Vector result = new Vector();
		String[] names = file.isDirectory() ? file.list() : new String[0];
		for (int i = 0; i < names.length; i++) {
			result.addElement(names[i]);
		}
		return result.elements();
	}

	public Enumeration list(String filter, boolean includeHidden) {
		return list();
	}

	public void mkdir() {
		if (file != null) {
			file.mkdir();
		}
	}

	public DataInputStream openDataInputStream() throws FileNotFoundException {
		if (file != null) {
			return new DataInputStream(new FileInputStream(file));
		}
		return null;
	}

	public DataOutputStream openDataOutputStream() throws FileNotFoundException {
		if (file != null) {
			// FileOutputStream empties an existing file and creates a missing one; it throws
			// FileNotFoundException when the folder is missing or the path is a directory.
			return new DataOutputStream(new FileOutputStream(file));
		}
		return null;
	}

	public InputStream openInputStream() throws FileNotFoundException {
		return file != null ? new FileInputStream(file) : null;
	}

	public OutputStream openOutputStream() throws FileNotFoundException {
		return file != null ? new FileOutputStream(file) : null;
	}

	public OutputStream openOutputStream(long byteOffset) {
		return null;
	}

	/**
	 * The new name stays in the same folder, and the connection follows the file.
	 */
	public void rename(String fileName) {
		if (file != null) {
			File renamed = new File(file.getParentFile(), fileName);
			// If the move fails, the connection keeps the old path.
			if (file.renameTo(renamed))
				file = renamed;
		}
	}

	public void setFileConnection(String fileName) {
	}

	public void setHidden(boolean hidden) {
	}

	public void setReadable(boolean readable) {
		if (file != null) {
			file.setReadable(readable);
		}
	}

	public void setWritable(boolean writable) {
	}

	public long totalSize() {
		return 0;
	}

	public void truncate(long byteOffset) {
	}

	public long usedSize() {
		return 0;
	}
}

package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps each record store as the file "<name>.rms" under the rms path: the next record id, then
 * each record as its id, its length and its bytes, all big-endian.
 */
public class RMSManager {
	private static final String EXT = ".rms";
	private String rmsPath;
	/**
	 * The stores open in this run, by name.
	 */
	public Hashtable stores = new Hashtable();

	public void setRmsPath(String path) {
		this.rmsPath = path;
		// mkdirs also makes missing parents; its result is ignored, so a failure shows only when a
		// store is written.
		new File(path).mkdirs();
	}

	/**
	 * Reads the store's records into records and returns its next record id, or 0 when the store
	 * has no file.
	 */
	public int read(String name, Hashtable records) throws IOException {
		// Before setRmsPath, rmsPath is null and File takes the name relative to the working
		// directory.
		File file = new File(rmsPath, name + EXT);
		if (!file.exists())
			return 0;
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			int nextId = in.readInt();
			// available() serves as the end-of-file test; a cut-off record throws EOFException
			// from readInt or readFully.
			while (in.available() > 0) {
				int id = in.readInt();
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				// If an id appears twice, the later record wins.
				records.put(Integer.valueOf(id), data);
			}
			return nextId;
		} finally {
			in.close();
		}
	}

	public void write(String name, Hashtable records, int nextId)
			throws IOException {
		// FileOutputStream truncates the file, so every write stores the whole set of records
		// again.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(
				new File(rmsPath, name + EXT)));
		try {
			out.writeInt(nextId);
			// Records go out in Hashtable order, not id order; read does not depend on the order.
			for (Enumeration e = records.keys(); e.hasMoreElements();) {
				Integer id = (Integer) e.nextElement();
				byte[] data = (byte[]) records.get(id);
				out.writeInt(id.intValue());
				out.writeInt(data.length);
				out.write(data);
			}
		} finally {
			out.close();
		}
	}

	public boolean delete(String name) {
		// False when the file is missing or cannot be removed; the stores table is left as it is.
		return new File(rmsPath, name + EXT).delete();
	}

	/**
	 * The names of the stores on file, or null when there is none.
	 */
	public String[] list() {
		Vector names = new Vector();
		String[] files = new File(rmsPath).list();
		// The list is null when the directory is missing, which the loop guard handles.
		for (int i = 0; files != null && i < files.length; i++) {
			// For example "scores.rms" gives "scores".
			if (files[i].endsWith(EXT))
				names.addElement(files[i].substring(0,
						files[i].length() - EXT.length()));
		}
		if (names.isEmpty())
			return null;
		String[] result = new String[names.size()];
		names.copyInto(result);
		return result;
	}
}

/*
 * openRecordStore caches each open store by name in RMSManager.stores, reads its records and next
 * id from the file on the first open, and counts opens; the last close drops it from the cache.
 * addRecord, setRecord and deleteRecord change the in-memory table, rewrite the whole file through
 * save, and then notify listeners in the order they were added. If save fails, the table has
 * already changed and no listener is told.
 */
package javax.microedition.rms;

import com.selnorex.vm.VM;
import com.selnorex.vm.core.RMSManager;
import com.selnorex.vm.core.RecordEnumerationImpl;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MIDP record store. Records live in memory while the store is open; every change is written
 * through the VM's RMSManager to the store's file under the rms path.
 */
public class RecordStore {

	private String name;
	private Hashtable records = new Hashtable();
	private int nextId;
	/**
	 * Cleared when the last open is closed.
	 */
	private Vector listeners = new Vector();
	/**
	 * Opens minus closes; the store stays cached while it is above zero.
	 */
	private int openCount;

	private RecordStore(String name) {
		this.name = name;
	}

	/**
	 * Opening an open store again gives the same instance, which stays open until each open is
	 * closed.
	 */
	public static RecordStore openRecordStore(String recordStoreName,
			boolean createIfNecessary) throws RecordStoreException {
		RMSManager rms = VM.getRMSManager();
		RecordStore rs = (RecordStore) rms.stores.get(recordStoreName);
		if (rs == null) {
			rs = new RecordStore(recordStoreName);
			try {
				rs.nextId = rms.read(recordStoreName, rs.records);
			} catch (IOException e) {
				throw new RecordStoreException(e.toString());
			}
			// read returns 0 only when the file is missing, because a created file stores a next
			// id of at least 1.
			if (rs.nextId == 0) {
				if (!createIfNecessary)
					throw new RecordStoreNotFoundException(recordStoreName);
				rs.nextId = 1;
				// Writes the empty store at once so that listRecordStores and deleteRecordStore
				// see its file.
				rs.save();
			}
			rms.stores.put(recordStoreName, rs);
		}
		// Counts every open, the first one included.
		rs.openCount++;
		return rs;
	}

	public static void deleteRecordStore(String recordStoreName)
			throws RecordStoreException {
		RMSManager rms = VM.getRMSManager();
		// A store that is still open cannot be deleted.
		if (rms.stores.get(recordStoreName) != null)
			throw new RecordStoreException("open: " + recordStoreName);
		if (!rms.delete(recordStoreName))
			throw new RecordStoreNotFoundException(recordStoreName);
	}

	/**
	 * Null when there is no store.
	 */
	public static String[] listRecordStores() {
		return VM.getRMSManager().list();
	}

	public void closeRecordStore() throws RecordStoreException {
		// After the last close a later open reads the file again into a new instance.
		if (--openCount == 0) {
			VM.getRMSManager().stores.remove(name);
			listeners.removeAllElements();
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes)
			throws RecordStoreException {
		// Ids only grow and are never reused; deleted ids leave gaps, which RecordEnumerationImpl
		// skips.
		int id = nextId++;
		records.put(Integer.valueOf(id), copy(data, offset, numBytes));
		save();
		for (int i = 0; i < listeners.size(); i++)
			((RecordListener) listeners.elementAt(i)).recordAdded(this, id);
		return id;
	}

	/**
	 * Only an existing id can be replaced; get throws InvalidRecordIDException before anything is
	 * written.
	 */
	public void setRecord(int recordId, byte[] newData, int offset,
			int numBytes) throws RecordStoreException {
		get(recordId);
		records.put(Integer.valueOf(recordId), copy(newData, offset, numBytes));
		save();
		for (int i = 0; i < listeners.size(); i++)
			((RecordListener) listeners.elementAt(i)).recordChanged(this,
					recordId);
	}

	/**
	 * An unknown id throws at get, so the file and listeners are left untouched.
	 */
	public void deleteRecord(int recordId) throws RecordStoreException {
		get(recordId);
		records.remove(Integer.valueOf(recordId));
		save();
		for (int i = 0; i < listeners.size(); i++)
			((RecordListener) listeners.elementAt(i)).recordDeleted(this,
					recordId);
	}

	/**
	 * A copy of the record's data.
	 */
	public byte[] getRecord(int recordId) throws RecordStoreException {
		byte[] data = get(recordId);
		// The copy keeps the caller's changes out of the stored array.
		return copy(data, 0, data.length);
	}

	public int getNumRecords() throws RecordStoreException {
		// This counts the records that exist, not next id minus 1: after adding ids 1, 2 and 3 and
		// deleting 2, it is 2 while the next id is 4.
		return records.size();
	}

	public int getNextRecordID() throws RecordStoreException {
		return nextId;
	}

	public RecordEnumeration enumerateRecords(RecordFilter filter,
			RecordComparator comparator, boolean keepUpdated)
			throws RecordStoreException {
		return new RecordEnumerationImpl(this, filter, comparator, keepUpdated);
	}

	public void addRecordListener(RecordListener listener) {
		listeners.addElement(listener);
	}

	/**
	 * Returns the stored array itself, for internal use only.
	 */
	private byte[] get(int recordId) throws InvalidRecordIDException {
		byte[] data = (byte[]) records.get(Integer.valueOf(recordId));
		if (data == null)
			throw new InvalidRecordIDException("record " + recordId);
		return data;
	}

	private static byte[] copy(byte[] data, int offset, int numBytes) {
		byte[] b = new byte[numBytes];
		// With zero bytes the source is never read, so an empty record needs no data; a negative
		// count throws at the array allocation.
		if (numBytes > 0)
			System.arraycopy(data, offset, b, 0, numBytes);
		return b;
	}

	private void save() throws RecordStoreException {
		try {
			// The whole store is rewritten on every change, not just the record that changed.
			VM.getRMSManager().write(name, records, nextId);
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}
}

/*
 * Told of each added, changed or deleted record id in a store.
 */
package javax.microedition.rms;

public interface RecordListener {

	void recordAdded(RecordStore recordStore, int recordId);

	void recordChanged(RecordStore recordStore, int recordId);

	void recordDeleted(RecordStore recordStore, int recordId);
}

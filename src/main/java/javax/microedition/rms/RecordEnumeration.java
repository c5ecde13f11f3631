/*
 * Walks record ids or data one record at a time.
 */
package javax.microedition.rms;

public interface RecordEnumeration {

	byte[] nextRecord() throws RecordStoreException;

	int nextRecordId() throws InvalidRecordIDException;

	boolean hasNextElement();
}

package javax.microedition.rms;

public interface RecordEnumeration {

	int numRecords();

	byte[] nextRecord() throws RecordStoreException;

	int nextRecordId() throws InvalidRecordIDException;

	boolean hasNextElement();

	void reset();

	void rebuild();

	void keepUpdated(boolean keepUpdated);

	void destroy();
}

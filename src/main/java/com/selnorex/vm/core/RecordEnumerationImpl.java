package com.selnorex.vm.core;

import java.util.Collections;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The records of a store that pass the filter, in the comparator's order (record id order
 * without one). Kept updated, it rebuilds on every change to the store.
 */
public class RecordEnumerationImpl implements RecordEnumeration {
	final RecordStore store;
	final RecordFilter filter;
	final RecordComparator comparator;
	private Vector entries;
	private int index;

	public RecordEnumerationImpl(RecordStore store, RecordFilter filter,
			RecordComparator comparator, boolean keepUpdated) {
		this.store = store;
		this.filter = filter;
		this.comparator = comparator;
		// Without keepUpdated, the entries stay as built here and later changes to the store are
		// not seen.
		if (keepUpdated)
			store.addRecordListener(new RecordStoreListener(this));
		rebuild();
	}

	/**
	 * The record's current data in the store.
	 */
	@Override
	public byte[] nextRecord() throws RecordStoreException {
		// The index advances before the data is read, so if getRecord throws, the entry still
		// counts as visited.
		return store.getRecord(nextRecordId());
	}

	@Override
	public int nextRecordId() throws InvalidRecordIDException {
		// Calling past the end throws rather than returning a sentinel.
		if (index >= entries.size())
			throw new InvalidRecordIDException("no next record");
		return ((RecordEntry) entries.elementAt(index++)).recordId;
	}

	@Override
	public boolean hasNextElement() {
		return index < entries.size();
	}

	/**
	 * Reads every record again and starts over from the first.
	 */
	void rebuild() {
		Vector list = new Vector();
		try {
			int next = store.getNextRecordID();
			// Ids run from 1 up to but not including next; for example, next 5 checks ids 1 to 4.
			for (int id = 1; id < next; id++) {
				byte[] data;
				try {
					data = store.getRecord(id);
				} catch (InvalidRecordIDException e) {
					// A deleted id throws InvalidRecordIDException and is skipped.
					continue;
				}
				if (filter == null || filter.matches(data))
					list.addElement(new RecordEntry(this, id, data));
			}
		} catch (RecordStoreException e) {
			// Any other store error ends the scan early, and the records found so far are kept.
			e.printStackTrace();
		}
		// Without a comparator the list stays in ascending id order, as it was built.
		if (comparator != null)
			Collections.sort(list, new RecordOrderComparator(this));
		entries = list;
		// A rebuild during a walk starts it over from the first entry.
		index = 0;
	}
}

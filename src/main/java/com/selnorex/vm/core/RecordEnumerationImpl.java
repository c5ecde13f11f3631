package com.selnorex.vm.core;

import java.util.Collections;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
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
	private RecordListener listener;
	private Vector entries = new Vector();
	private int index;

	public RecordEnumerationImpl(RecordStore store, RecordFilter filter,
			RecordComparator comparator, boolean keepUpdated) {
		this.store = store;
		this.filter = filter;
		this.comparator = comparator;
		if (keepUpdated)
			keepUpdated(true);
		else
			rebuild();
	}

	@Override
	public int numRecords() {
		return entries.size();
	}

	/**
	 * The record's current data in the store.
	 */
	@Override
	public byte[] nextRecord() throws RecordStoreException {
		return store.getRecord(nextRecordId());
	}

	@Override
	public int nextRecordId() throws InvalidRecordIDException {
		if (index >= entries.size())
			throw new InvalidRecordIDException();
		return ((RecordEntry) entries.elementAt(index++)).recordId;
	}

	@Override
	public boolean hasNextElement() {
		return index < entries.size();
	}

	@Override
	public void reset() {
		index = 0;
	}

	/**
	 * Reads every record again and starts over from the first.
	 */
	@Override
	public void rebuild() {
		Vector list = new Vector();
		try {
			int next = store.getNextRecordID();
			for (int id = 1; id < next; id++) {
				byte[] data;
				try {
					data = store.getRecord(id);
				} catch (InvalidRecordIDException e) {
					continue;
				}
				if (filter == null || filter.matches(data))
					list.addElement(new RecordEntry(this, id, data));
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
		if (comparator != null)
			Collections.sort(list, new RecordOrderComparator(this));
		entries = list;
		index = 0;
	}

	@Override
	public void keepUpdated(boolean keepUpdated) {
		if (keepUpdated && listener == null) {
			listener = new RecordStoreListener(this);
			store.addRecordListener(listener);
			rebuild();
		} else if (!keepUpdated && listener != null) {
			store.removeRecordListener(listener);
			listener = null;
		}
	}

	@Override
	public void destroy() {
		keepUpdated(false);
		entries.removeAllElements();
	}
}

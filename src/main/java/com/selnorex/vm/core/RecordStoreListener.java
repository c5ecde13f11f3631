/*
 * Keeps a record enumeration in step with its store. Adding, changing or deleting any record
 * triggers a full rebuild of the enumeration, whatever the record id.
 */
package com.selnorex.vm.core;

import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;

final class RecordStoreListener implements RecordListener {

	final RecordEnumerationImpl	enumeration;

	RecordStoreListener(RecordEnumerationImpl e) {
		enumeration = e;
	}

	@Override
	public final void recordAdded(RecordStore recordStore, int recordId) {
		enumeration.rebuild();
	}

	@Override
	public final void recordChanged(RecordStore recordStore, int recordId) {
		enumeration.rebuild();
	}

	@Override
	public final void recordDeleted(RecordStore recordStore, int recordId) {
		enumeration.rebuild();
	}
}

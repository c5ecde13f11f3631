/*
 * Adapts the enumeration's RMS RecordComparator to java.util.Comparator, so record entries can be
 * sorted by their data bytes.
 */
package com.selnorex.vm.core;

import java.util.Comparator;

import javax.microedition.rms.RecordComparator;

final class RecordOrderComparator implements Comparator<Object> {
	final RecordEnumerationImpl	enumeration;

	RecordOrderComparator(RecordEnumerationImpl re) {
		super();
		this.enumeration = re;
	}

	@Override
	public final int compare(Object a, Object b) {
		switch (enumeration.comparator.compare(((RecordEntry) a).data,
				((RecordEntry) b).data)) {
		case RecordComparator.EQUIVALENT:
			return 0;
		case RecordComparator.FOLLOWS:
			return 1;
		case RecordComparator.PRECEDES:
		// Any result other than EQUIVALENT or FOLLOWS, including an unexpected code, sorts a
		// before b.
		default:
			return -1;
		}
	}

}

/*
 * Pairs one record's id and bytes with the enumeration that produced the record.
 */
package com.selnorex.vm.core;

final class RecordEntry {
	final RecordEnumerationImpl	owner;
	int				recordId;
	byte[]			data;

	RecordEntry(RecordEnumerationImpl owner, int recordId, byte[] data) {
		this.owner = owner;
		this.recordId = recordId;
		this.data = data;
	}
}

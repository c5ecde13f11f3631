/*
 * Checks record stores saved as files under an rms path in the activity's cache. It restarts the
 * VM on the same path to show that records and ids survive. The first test covers adding with
 * offsets, replacing, deleting, the id counter, and when a store may be deleted. The second covers
 * enumerations with a filter and a comparator, with and without keepUpdated, and the open count of
 * a store opened twice.
 */
package com.selnorex.vm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Record stores kept as files under the rms path, and their enumerations. */
@RunWith(VMTestRunner.class)
public class RecordStoreTest {

	Activity activity;
	String rmsPath;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		rmsPath = activity.getCacheDir() + "/rms/";
		start();
	}

	/** A fresh VM on the same rms path, as after a restart. */
	void start() {
		VM.init(activity, 360, 640, 1f, 1f);
		VM.setRmsPath(rmsPath);
	}

	static byte[] b(String s) {
		return s.getBytes();
	}

	static String ids(RecordEnumeration e) throws RecordStoreException {
		List<Integer> ids = new ArrayList<Integer>();
		while (e.hasNextElement())
			ids.add(e.nextRecordId());
		return ids.toString();
	}

	@Test
	public void recordsPersistAcrossRestart() throws Exception {
		// With no stores the result is null, not an empty array.
		assertNull(RecordStore.listRecordStores());
		RecordStore rs = RecordStore.openRecordStore("save", true);
		// Offset 2 and length 3 store only abc; ids start at 1 and rise by one for each add.
		assertEquals(1, rs.addRecord(b("xxabcxx"), 2, 3));
		assertEquals(2, rs.addRecord(b("two"), 0, 3));
		assertEquals(3, rs.addRecord(b("three"), 0, 5));
		rs.setRecord(2, b("TWO!"), 0, 4);
		rs.deleteRecord(1);
		assertEquals(2, rs.getNumRecords());
		rs.closeRecordStore();

		start();
		assertArrayEquals(new String[] { "save" }, RecordStore.listRecordStores());
		rs = RecordStore.openRecordStore("save", false);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(b("TWO!"), rs.getRecord(2));
		// Ids are not reused and the counter survives the restart: with records 2 and 3 left, the
		// next id is 4.
		assertEquals(4, rs.addRecord(b("four"), 0, 4));
		try {
			rs.getRecord(1);
			fail();
		} catch (InvalidRecordIDException e) {
		}
		try {
			RecordStore.deleteRecordStore("save");
			fail("an open store is not deleted");
		} catch (RecordStoreException e) {
		}
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("save");
		assertNull(RecordStore.listRecordStores());
		// Deleting the store removes its file and leaves the rms directory empty.
		assertEquals(0, new File(rmsPath).list().length);
		try {
			RecordStore.openRecordStore("save", false);
			fail();
		} catch (RecordStoreNotFoundException e) {
		}
	}

	@Test
	public void enumerationOrderFilterAndUpdates() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("scores", true);
		// the same store twice is one instance, open until both are closed
		assertEquals(rs, RecordStore.openRecordStore("scores", true));
		// Ids 1 to 5 hold c, a, dd, b and a.
		for (String s : new String[] { "c", "a", "dd", "b", "a" })
			rs.addRecord(b(s), 0, s.length());
		RecordComparator byText = new RecordComparator() {
			public int compare(byte[] x, byte[] y) {
				int c = new String(x).compareTo(new String(y));
				return c < 0 ? PRECEDES : c > 0 ? FOLLOWS : EQUIVALENT;
			}
		};
		RecordFilter single = new RecordFilter() {
			public boolean matches(byte[] r) {
				return r.length == 1;
			}
		};
		// no comparator: id order; equal records keep their order
		assertEquals("[1, 2, 3, 4, 5]", ids(rs.enumerateRecords(null, null, false)));
		// The filter keeps ids 1, 2, 4 and 5; sorted by text they run a(2), a(5), b(4), c(1), so
		// both enumerations begin at id 2.
		RecordEnumeration kept = rs.enumerateRecords(single, byText, true);
		RecordEnumeration still = rs.enumerateRecords(single, byText, false);
		assertArrayEquals(b("a"), kept.nextRecord());

		// a kept-updated enumeration starts over in the new order; the other keeps its own
		rs.addRecord(b("0"), 0, 1);
		rs.setRecord(2, b("z"), 0, 1);
		rs.deleteRecord(4);
		assertEquals("[6, 5, 1, 2]", ids(kept));
		// still keeps its first snapshot, deleted id 4 included, and was never advanced.
		assertEquals("[2, 5, 4, 1]", ids(still));
		// past the end there is no id
		try {
			still.nextRecordId();
			fail();
		} catch (InvalidRecordIDException e) {
		}
		rs.closeRecordStore();
		// The store was opened twice, so one close leaves it open and delete still fails.
		try {
			RecordStore.deleteRecordStore("scores");
			fail("still open once");
		} catch (RecordStoreException e) {
		}
		rs.closeRecordStore();
		RecordStore.deleteRecordStore("scores");
	}
}

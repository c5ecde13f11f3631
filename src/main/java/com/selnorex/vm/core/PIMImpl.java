/*
 * A PIM stub whose list openers return a new ContactListImpl whatever the type, mode or name; the
 * listing and serial-format methods return null or do nothing.
 */
package com.selnorex.vm.core;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class PIMImpl extends PIM {

	@Override
	public PIMItem[] fromSerialFormat(InputStream is, String enc) {
		return null;
	}
	
	@Override
	public String[] listPIMLists(int pimListType) {
		return null;
	}

	@Override
	public PIMList openPIMList(int listType, int mode) {
		// A fresh list on each call, so separate opens share nothing.
		return new ContactListImpl();
	}

	@Override
	public PIMList openPIMList(int listType, int mode, String name) {
		return new ContactListImpl();
	}

	@Override
	public String[] supportedSerialFormats(int pimListType) {
		return null;
	}

	@Override
	public void toSerialFormat(PIMItem item, OutputStream os, String enc,
			String dataFormat) {

	}


}

/*
 * The entry point for JSR-75 personal information: it lists, opens and serializes PIM lists and
 * items. Its concrete behaviour is the runtime's PIMImpl.
 */
package javax.microedition.pim;

import com.selnorex.vm.core.PIMImpl;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * JSR-75 PIM; the runtime's PIMImpl gives empty contact lists.
 */
public abstract class PIM {

	public static PIM getInstance() {
		// Each call returns a new PIMImpl; there is no shared instance.
		return new PIMImpl();
	}

	public abstract PIMItem[] fromSerialFormat(InputStream is, String enc)
			throws PIMException;

	public abstract String[] listPIMLists(int pimListType);

	public abstract PIMList openPIMList(int pimListType, int mode)
			throws PIMException;

	public abstract PIMList openPIMList(int pimListType, int mode, String name)
			throws PIMException;

	public abstract String[] supportedSerialFormats(int pimListType);

	public abstract void toSerialFormat(PIMItem item, OutputStream os,
			String enc, String dataFormat) throws PIMException;
}

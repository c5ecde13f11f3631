/*
 * Lists the file system roots, taken from the runtime's FileConnectionImpl.
 */
package javax.microedition.io.file;

import com.selnorex.vm.core.FileConnectionImpl;

import java.util.Enumeration;

public class FileSystemRegistry {

	public static Enumeration listRoots() {
		return FileConnectionImpl.listRoots();
	}
}

/*
 * A file or directory connection; list enumerates a directory's entries.
 */
package javax.microedition.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

	Enumeration list() throws IOException;
}

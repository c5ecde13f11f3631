package javax.microedition.io.file;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

public interface FileConnection extends StreamConnection {

	boolean exists();

	boolean isDirectory();

	long fileSize() throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	void delete() throws IOException;

	Enumeration list() throws IOException;
}

package javax.microedition.io;

import com.selnorex.vm.core.ConnectorImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * GCF connector; the runtime's ConnectorImpl picks the connection by the URL's scheme.
 */
public class Connector {

	private Connector() {
	}

	public static Connection open(String name) throws IOException {
		return ConnectorImpl.open(name);
	}

	public static InputStream openInputStream(String name) throws IOException {
		return ConnectorImpl.openInputStream(name);
	}

	public static OutputStream openOutputStream(String name)
			throws IOException {
		return ConnectorImpl.openOutputStream(name);
	}
}

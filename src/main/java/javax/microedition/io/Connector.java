package javax.microedition.io;

import com.selnorex.vm.core.ConnectorImpl;

import java.io.IOException;

/**
 * GCF connector; the runtime's ConnectorImpl picks the connection by the URL's scheme.
 */
public class Connector {

	public static Connection open(String name) throws IOException {
		// Every scheme goes through ConnectorImpl; this class keeps no state.
		return ConnectorImpl.open(name);
	}
}

/*
 * Opens a connection by matching the URL's scheme prefix to an HTTP, socket, SMS or file
 * connection implementation. The shorter overloads default the mode to 3 and timeouts to true. A
 * name with any other prefix yields null.
 */
package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.InputConnection;
import javax.microedition.io.OutputConnection;

public class ConnectorImpl {
	/**
	 * Mode 3 is READ_WRITE in the MIDP Connector numbering, where 1 is READ and 2 is WRITE.
	 */
	public static Connection open(String name) throws IOException {
		return open(name, 3);
	}

	public static Connection open(String name, int mode) throws IOException {
		return open(name, mode, true);
	}

	public static Connection open(String name, int mode, boolean timeouts)
			throws IOException {
		if (name.startsWith("http://")) {
			return new HttpConnectionImpl().openConnection(name, mode, timeouts);
		}
		if (name.startsWith("socket://")) {
			return new SocketConnectionImpl(name);
		}
		if (name.startsWith("sms://")) {
			return new MessageConnectionImpl(name);
		}
		if (name.startsWith("file://")) {
			return new FileConnectionImpl(name);
		}
		return null;
	}

	public static DataInputStream openDataInputStream(String name) {
		return null;
	}

	public static DataOutputStream openDataOutputStream(String name) {
		return null;
	}

	/**
	 * Opens read-only and requires the result to be an InputConnection; the stream returned is the
	 * connection's DataInputStream.
	 */
	public static InputStream openInputStream(String name) throws IOException {
		return ((InputConnection) open(name, 1)).openDataInputStream();
	}

	/**
	 * Opens write-only and returns the connection's DataOutputStream.
	 */
	public static OutputStream openOutputStream(String name) throws IOException {
		return ((OutputConnection) open(name, 2)).openDataOutputStream();
	}
}

package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.microedition.io.SocketConnection;

/**
 * A "socket://host:port" connection over a java.net.Socket, connected when made.
 */
public class SocketConnectionImpl implements SocketConnection {
	private Socket socket;

	public SocketConnectionImpl(String url) throws IOException {
		String address = url.substring("socket://".length());
		int colon = address.lastIndexOf(':');
		// The Socket connects here, so the constructor blocks and throws if the connection fails.
		socket = new Socket(address.substring(0, colon),
				Integer.parseInt(address.substring(colon + 1)));
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		return new DataInputStream(openInputStream());
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return new DataOutputStream(openOutputStream());
	}
}

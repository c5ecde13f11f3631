/*
 * A minimal MessageConnection that only creates text messages; send, receive, listener and close
 * do nothing, and the segment count is always zero.
 */
package com.selnorex.vm.core;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public class MessageConnectionImpl implements MessageConnection {
	private String address;
	
	public MessageConnectionImpl(String address) {
		this.address = address;
	}

	@Override
	public void close() {
	}

	@Override
	public Message newMessage(String type) {
		// The type argument is ignored, so every message is a text message addressed to this
		// connection's address.
		return new TextMessageImpl(address);
	}

	@Override
	public Message newMessage(String type, String address) {
		return new TextMessageImpl(address);
	}

	@Override
	public int numberOfSegments(Message msg) {
		return 0;
	}

	@Override
	public Message receive() {
		return null;
	}

	@Override
	public void send(Message msg) {
		
	}

	@Override
	public void setMessageListener(MessageListener ml) {
		
	}

}

/*
 * Stores a text message's address and payload string exactly as the caller sets them. The address
 * can be given to the constructor or through setAddress. No timestamp is kept, so getTimestamp
 * always returns null.
 */
package com.selnorex.vm.core;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

public class TextMessageImpl implements TextMessage {

    private String address;
    private String text;

    public TextMessageImpl() {
    }

    public TextMessageImpl(String address) {
        this.setAddress(address);
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public String getPayloadText() {
        return this.text;
    }

    @Override
    public Date getTimestamp() {
        return null;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    @Override
    public void setPayloadText(String data) {
        this.text = data;
    }
}

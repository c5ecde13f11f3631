/*
 * Adapts java.net.HttpURLConnection to the MIDP HttpConnection interface. openConnection has to
 * run first: it creates the underlying connection from the URL string, enables input and output,
 * and turns off redirect following. Every other method forwards to that connection or to its URL.
 * URL parts such as host, port and query come from the URL object, while headers, codes and
 * streams come from the live connection.
 */
package com.selnorex.vm.core;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

public class HttpConnectionImpl implements HttpConnection {
    /**
     * Assigned by openConnection and null before that, so any other method called earlier throws
     * NullPointerException.
     */
    HttpURLConnection http;

    @Override
    public void close() {
    }

    @Override
    public long getDate() {
        return http.getDate();
    }

    @Override
    public String getEncoding() {
        return http.getContentEncoding();
    }

    @Override
    public long getExpiration() {
        return http.getExpiration();
    }

    @Override
    public String getFile() {
        return http.getURL().getFile();
    }

    @Override
    public String getHeaderField(int n) {
        return http.getHeaderField(n);
    }

    @Override
    public String getHeaderField(String name) {
        return http.getHeaderField(name);
    }

    @Override
    public long getHeaderFieldDate(String name, long def) {
        return http.getHeaderFieldDate(name, def);
    }

    @Override
    public int getHeaderFieldInt(String name, int def) {
        return http.getHeaderFieldInt(name, def);
    }

    @Override
    public String getHeaderFieldKey(int n) {
        return http.getHeaderFieldKey(n);
    }

    @Override
    public String getHost() {
        return http.getURL().getHost();
    }

    @Override
    public long getLastModified() {
        return http.getLastModified();
    }

    @Override
    public long getLength() {
        // The int Content-Length is widened to long, so the result is -1 when the length is
        // unknown.
        return http.getContentLength();
    }

    @Override
    public int getPort() {
        // Returns -1 when the URL has no explicit port.
        return http.getURL().getPort();
    }

    @Override
    public String getProtocol() {
        return http.getURL().getProtocol();
    }

    @Override
    public String getQuery() {
        return http.getURL().getQuery();
    }

    @Override
    public String getRef() {
        return http.getURL().getRef();
    }

    @Override
    public String getRequestMethod() {
        return http.getRequestMethod();
    }

    @Override
    public String getRequestProperty(String key) {
        return http.getRequestProperty(key);
    }

    @Override
    public int getResponseCode() throws IOException {
        return http.getResponseCode();
    }

    @Override
    public String getResponseMessage() throws IOException {
        return http.getResponseMessage();
    }

    @Override
    public String getType() {
        return http.getContentType();
    }

    @Override
    public String getURL() {
        return http.getURL().toString();
    }

    public Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        // mode and timeouts are not used. Output is enabled for every request, and redirects are
        // not followed, so 3xx codes reach getResponseCode.
        http = (HttpURLConnection) new URL(name).openConnection();
        http.setDoInput(true);
        http.setDoOutput(true);
        http.setInstanceFollowRedirects(false);

        return this;
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public DataOutputStream openDataOutputStream() throws IOException {
        return new DataOutputStream(openOutputStream());
    }

    @Override
    public InputStream openInputStream() throws IOException {
        Util.debug("openInputStream()");
        // Getting a stream connects and sends the request, so the method and request properties
        // have to be set before these calls.
        return http.getInputStream();
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        Util.debug("openOutputStream()");
        return http.getOutputStream();
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        http.setRequestMethod(method);
    }

    @Override
    public void setRequestProperty(String key, String value) {
        // Content-Length is dropped whatever its case, which leaves the length to
        // HttpURLConnection; any other key is set and replaces an earlier value.
        if (!key.toLowerCase().equals("content-length"))
            http.setRequestProperty(key, value);
    }

}

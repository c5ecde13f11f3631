/*
 * A stream connection to a socket; it adds no members.
 */
package javax.microedition.io;

public interface SocketConnection extends StreamConnection {
}

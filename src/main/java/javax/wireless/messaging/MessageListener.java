/*
 * Marker interface with no methods, passed to MessageConnection.setMessageListener.
 */
package javax.wireless.messaging;

public interface MessageListener {
}

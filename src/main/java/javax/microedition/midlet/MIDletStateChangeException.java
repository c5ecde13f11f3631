/*
 * Thrown by a MIDlet's life cycle hooks when it refuses a state change.
 */
package javax.microedition.midlet;

public class MIDletStateChangeException extends Exception {
}

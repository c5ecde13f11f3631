/*
 * The type for objects that listen to a player's events.
 */
package javax.microedition.media;

public interface PlayerListener {
}

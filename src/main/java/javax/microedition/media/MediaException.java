/*
 * Thrown when a player cannot change state or open media.
 */
package javax.microedition.media;

public class MediaException extends Exception {
}

/*
 * Thrown when a PIM list or item operation fails.
 */
package javax.microedition.pim;

public class PIMException extends Exception {
}

/*
 * The base type of a single PIM entry.
 */
package javax.microedition.pim;

public interface PIMItem {
}

/*
 * The base type of a PIM list of items.
 */
package javax.microedition.pim;

public interface PIMList {
}

/*
 * A PIM item for a contact; it adds no members.
 */
package javax.microedition.pim;

public interface Contact extends PIMItem {
}

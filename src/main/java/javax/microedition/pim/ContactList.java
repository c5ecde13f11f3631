/*
 * A PIM list that holds contacts; it adds no members.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}

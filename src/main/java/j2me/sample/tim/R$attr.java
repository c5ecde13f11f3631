/*
 * Declares no members; it is an empty final class.
 */
package j2me.sample.tim;

public final class R$attr {
}

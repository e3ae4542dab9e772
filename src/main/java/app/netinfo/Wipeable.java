/*
 * Contract for objects that can report whether wiping is allowed and can wipe.
 */
package app.netinfo;

public interface Wipeable {

    void wipe();

    boolean canWipe();
}

/*
 * Declares three boolean queries about system access, restriction and AFW support.
 */
package app.galmerio;

public interface MdmStatusProbe {
    boolean hasSystemAccess();
    boolean isRestricted();
    boolean hasAfwSupport();
}

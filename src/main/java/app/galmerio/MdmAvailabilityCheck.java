/*
 * Single-method contract that returns a yes-or-no availability answer.
 */
package app.galmerio;

public interface MdmAvailabilityCheck {
    boolean isAvailable();
}

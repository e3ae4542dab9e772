/*
 * Declares an on/off pair, enable and disable, for kiosk behaviour.
 */
package lockdown;

public interface KioskToggle {
    void enable();

    void disable();
}

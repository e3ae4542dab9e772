/*
 * Reads and sets an enabled flag; setEnabled also returns a boolean.
 */
package app.agent2;

public interface ToggleControl {
    boolean isEnabled();

    boolean setEnabled(boolean enabled);
}

/*
 * A single on/off setting that can be read and written.
 */
package certificate;

public interface BooleanSetting {
    boolean isEnabled();

    void setEnabled(boolean val);
}

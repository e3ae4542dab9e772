/*
 * Source of toggle names for ToggleManager, which treats a true isAvailable as a reboot being
 * needed.
 */
package wifi.toggle;

import java.util.Set;

public interface ToggleSource {
    Set<String> getToggles();

    boolean isAvailable();

    void applyTo(ToggleSettings toggleSettings);

    void setToggle(String toggleName, boolean value);
}

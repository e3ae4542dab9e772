/*
 * A ToggleSource with no toggles that ignores writes. Because isAvailable reports true,
 * ToggleManager.isRebootRequired is always true when this source is used.
 */
package wifi.toggle;

import java.util.Collections;
import java.util.Set;

public class NoOpToggleSource implements ToggleSource {
    @Override
    public Set<String> getToggles() {
        return Collections.emptySet();
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void applyTo(ToggleSettings settings) {

    }

    @Override
    public void setToggle(String name, boolean enabled) {

    }
}

/*
 * Reads the comma-separated toggle list stored under "Toggle" in a PersistableBundle and enables
 * each name through ToggleManager.
 */
package wifi.toggle;

import android.os.PersistableBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ToggleBundleLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(ToggleBundleLoader.class);

    private ToggleBundleLoader() {
    }

    public static void loadFromBundle(ToggleManager toggleManager, PersistableBundle persistableBundle) {
        // A missing key yields the empty string, which enableToggles treats as nothing to enable.
        final String toggles = persistableBundle.getString("Toggle", "");
        LOGGER.debug("toggles from bundle: {}", toggles);
        toggleManager.enableToggles(toggles);
    }
}

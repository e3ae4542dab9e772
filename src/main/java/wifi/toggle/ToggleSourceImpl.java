/*
 * Chooses where toggles come from. Until the Wi-Fi flag in ToggleStorage is set, names come from
 * Wi-Fi network names; after that they come from ToggleStorage, or from ToggleSettings once
 * applyTo has run. isAvailable compares that set with the stored copy, saves it when different and
 * sets the flag.
 */
package wifi.toggle;

import com.google.inject.Inject;

import java.util.Set;

public class ToggleSourceImpl implements ToggleSource {

    private final ToggleStorage storage;
    private final WifiToggleProvider wifiSource;

    private ToggleSettings settings;

    @Inject
    public ToggleSourceImpl(ToggleStorage storage, WifiToggleProvider wifiSource) {
        this.storage = storage;
        this.wifiSource = wifiSource;
    }

    @Override
    public Set<String> getToggles() {
        if (storage.isWifiToggled()) {
            return settings == null
                    ? this.storage.getToggles()
                    : this.settings.getEnabledToggles();
        } else {
            return wifiSource.getWifiToggles();
        }
    }

    @Override
    public boolean isAvailable() {
        Set<String> toggles = getToggles();
        Set<String> current = storage.getToggles();

        // After this first call getToggles stops reading Wi-Fi networks, because the flag stays
        // true.
        storage.setWifiState(true);

        // Example: with {a} stored and {a, b} current, it saves {a, b} and returns true; an
        // immediate repeat finds the sets equal and returns false.
        if (!toggles.equals(current)) {
            storage.setToggles(toggles);
            return true;
        }

        return false;
    }

    @Override
    public synchronized void applyTo(ToggleSettings settings) {
        Set<String> toggles = storage.getToggles();
        for (String toggle : toggles) {
            settings.setToggle(toggle, true);
        }

        // The field is assigned after copying, so setToggle keeps writing to storage until the
        // stored names are in the settings.
        this.settings = settings;
    }

    @Override
    public synchronized void setToggle(String toggleName, boolean value) {
        if (settings == null) {
            storage.setToggle(toggleName, value);
        } else {
            settings.setToggle(toggleName, value);
        }
    }
}

/*
 * Stores toggles as boolean entries under the "Toggle" section of SettingsStorage, one key per
 * toggle name. Enabled names can be exported to, or imported from, BackupStorage as one
 * comma-joined string.
 */
package wifi.toggle;

import com.google.inject.Inject;

import app.backup.BackupStorage;
import app.stream.FluentStream;
import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.StringUtils;

import java.util.HashSet;
import java.util.Set;

public class ToggleSettings {

    public static final String TOGGLE_KEY = "Toggle";
    private final SettingsStorage policy;

    @Inject
    public ToggleSettings(SettingsStorage policy) {
        this.policy = policy;
    }

    private Void enableQuietly(String toggle) {
        setToggle(toggle, true);
        return null;
    }

    public void saveTo(BackupStorage destination) {
        destination.put(TOGGLE_KEY, StringUtils.join(getEnabledToggles(), ","));
    }

    public Set<String> getEnabledToggles() {
        Set<String> toggles = new HashSet<>();
        SettingsSection section = policy.getSection(TOGGLE_KEY);
        for (String key : section.getKeys()) {
            // An entry whose boolean value is absent counts as disabled through or(false).
            if (section.getEntry(key).asBoolean().or(false)) {
                toggles.add(key);
            }
        }
        return toggles;
    }

    public void loadFrom(BackupStorage source) {
        String enabledToggles = source.getString(TOGGLE_KEY);
        if (!StringUtils.isEmpty(enabledToggles)) {
            // Loading only sets the listed names to true, so toggles already enabled but missing
            // from the string stay enabled. A name containing a comma would not survive the round
            // trip. Example: "a,b" enables a and b.
            FluentStream.of(enabledToggles.split(",")).forEach(this::enableQuietly);
        }
    }

    public void setToggle(String toggleName, boolean enabled) {
        policy.setValue(SettingsKey.of(TOGGLE_KEY, toggleName), StorageValue.of(enabled));
    }

}

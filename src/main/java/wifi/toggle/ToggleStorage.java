/*
 * Persists toggles in two preference stores: one whose keys are the enabled toggle names, and a
 * state store holding the "wifi" flag that ToggleSourceImpl uses to stop reading Wi-Fi names.
 */
package wifi.toggle;

import com.google.inject.Inject;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

import java.util.Set;

public class ToggleStorage {

    private final PreferenceStore enabledToggles;
    private final PreferenceStore toggleState;

    @Inject
    public ToggleStorage(ValueLookup lookup) {
        this.enabledToggles = lookup.resolveDefault(RestartCommand.TOGGLE_NAME);
        this.toggleState = lookup.resolveDefault("toggle_state");
    }

    public Set<String> getToggles() {
        return enabledToggles.getKeys();
    }

    public boolean isWifiToggled() {
        return toggleState.getBoolean("wifi", false);
    }

    public void setToggle(String toggle, boolean enabled) {
        PreferenceEditor editor = new PreferenceEditor(false);

        // Disabling removes the key instead of storing false, because getToggles returns every key
        // as an enabled name.
        if (enabled) {
            editor.putBoolean(toggle, true);
        } else {
            editor.remove(toggle);
        }

        enabledToggles.apply(editor);
    }

    public void setWifiState(boolean state) {

        // Writes only while the flag is false, so once it is true it cannot be cleared here, and
        // setWifiState(false) then does nothing.
        if (!isWifiToggled()) {
            toggleState.apply(
                    new PreferenceEditor(false)
                            .putBoolean("wifi", state)
            );
        }
    }

    public void setToggles(Set<String> toggles) {
        PreferenceEditor editor = new PreferenceEditor(true);

        for(String t: toggles) {
            editor.putBoolean(t, true);
        }

        enabledToggles.apply(editor);
    }
}

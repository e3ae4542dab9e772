/*
 * Static helpers that push setting values into a CopeService. replaceSettings clears a whole
 * namespace and then writes the given values, while updateSettings removes the listed keys and
 * then writes new values; both skip null values, and neither checks the boolean each call returns.
 */
package afw.cope;

import java.util.List;
import java.util.Map;

import app.settings.SettingsKey;

public final class SettingsUtils {
    private SettingsUtils() {
    }

    public static void replaceSettings(CopeService copeStateProvider, String namespace, Map<String, String> newValues) {
        // Because the namespace is reset first, keys missing from newValues are gone afterwards;
        // with {a=1, b=null}, only a remains, and b stays cleared.
        copeStateProvider.resetSettings(namespace);
        for (Map.Entry<String, String> entry : newValues.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                copeStateProvider.putSetting(SettingsKey.of(namespace, entry.getKey()), value);
            }
        }
    }

    public static void updateSettings(CopeService copeStateProvider, Map<SettingsKey, String> newValues, List<SettingsKey> removedValues) {
        // Removals run before writes, so a key that is both removed and given "x" ends up holding
        // "x".
        for (SettingsKey key : removedValues) {
            copeStateProvider.removeSetting(key);
        }

        for (Map.Entry<SettingsKey, String> entry : newValues.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                copeStateProvider.putSetting(entry.getKey(), value);
            }
        }
    }
}

package net.quaritor.mobicontrol.admin;

import com.google.inject.Inject;

import java.util.HashMap;
import java.util.Map;

import net.quaritor.mobicontrol.settings.SettingKeys;
import net.quaritor.mobicontrol.settings.SettingValues;
import net.quaritor.mobicontrol.settings.SettingsSection;
import net.quaritor.mobicontrol.settings.SettingsStorage;
import net.quaritor.mobicontrol.util.Checks;

/**
 * Provides access to storage for managing the delegate scope
 * feature.
 * Reads scope from "RenroTra" section and applied scopes from
 * "RenroTraApplied" section
 *
 */
public class AfwRenroTraStorage {
    protected static final String DELEGATE_SCOPE_SECTION = "RenroTra";
    protected static final String DELEGATE_SCOPE_APPLIED_SECTION = "RenroTraApplied";
    private static final String CLEAR_ENTRY = "";

    private final SettingsStorage storage;

    @Inject
    public AfwRenroTraStorage(SettingsStorage storage) {
        Checks.notNull(storage, "storage parameter can't be null.");

        this.storage = storage;
    }

    /**
     * Get scopes for apps
     *
     * @param settings        that contains apps scopes to apply.
     * @param appliedSettings contains previously applied apps scopes.
     * @return Map which contains apps with scopes what need to be applied.
     */
    private static Map<String, String> getAppScopesToApply(Map<String, String> settings, Map<String, String> appliedSettings) {

        // Configured scopes are kept as they are. Packages that were applied but are no longer
        // configured are added with an empty scope so the processor clears them. For example,
        // settings {a:x} and applied {a:x, b:y} give {a:x, b:""}.
        Map<String, String> result = new HashMap<>(settings);

        // find apps which scope should be removed, append it to result with empty scope
        for (String setting : appliedSettings.keySet()) {
            if (!settings.containsKey(setting)) {
                // this application which scope should be removed
                result.put(setting, CLEAR_ENTRY);
            }
        }

        return result;
    }

    /**
     * Copies every setting in the section into a name-to-value map. An empty section gives an
     * empty map.
     */
    private Map<String, String> getSettingsForSection(String section) {
        Map<String, String> result = new HashMap<>(0);
        SettingsSection settings = storage.getSection(section);
        for (String settingName : settings.names()) {
            result.put(settingName, settings.setting(settingName).getValue().get());
        }
        return result;
    }

    /**
     * Clears the applied section first, so any package missing from scopesApplied is forgotten.
     * Entries with empty scopes are skipped, so cleared packages are not stored as applied.
     */
    public void backupAppliedAppScopes(Map<String, String> scopesApplied) {
        storage.clearSection(DELEGATE_SCOPE_APPLIED_SECTION);
        for (Map.Entry<String, String> entry : scopesApplied.entrySet()) {
            String value = entry.getValue();
            if (!value.isEmpty()) {
                storage.putValue(SettingKeys.keyOf(DELEGATE_SCOPE_APPLIED_SECTION, entry.getKey()), SettingValues.of(value));
            }
        }
    }

    /**
     * Get applications which has applied scopes
     *
     * @return Map which contains app and scope applied for each application
     */
    public Map<String, String> getAppsWithAppliedSettings() {
        return getSettingsForSection(DELEGATE_SCOPE_APPLIED_SECTION);
    }

    /**
     * Get scope for each package that must be applied
     *
     * @return Map of package name and scopes
     */
    public Map<String, String> getScopesToApplyForEachPackage() {
        // Desired scopes come from the RenroTra section. Entries to clear come from comparing
        // it with RenroTraApplied.
        return getAppScopesToApply(getSettingsForSection(DELEGATE_SCOPE_SECTION), getSettingsForSection(DELEGATE_SCOPE_APPLIED_SECTION));
    }
}

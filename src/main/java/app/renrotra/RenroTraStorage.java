/*
 * Reads and writes the two settings sections behind the delegated scope feature. getScopesToApply
 * merges the configured and applied sections, giving an empty value to any package that was
 * applied but is no longer configured, which tells the policy to clear it. saveAppliedScopes
 * rewrites the applied section from scratch and drops empty values, so a cleared package falls out
 * of the record after one apply.
 */
package app.renrotra;

import com.google.inject.Inject;

import app.util2.Preconditions2;

import java.util.HashMap;
import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

/**
 * Keeps configured scopes under "RenroTra" and the last applied ones under
 * "RenroTraApplied", keyed by package with ";"-joined scopes.
 */
public class RenroTraStorage {
    protected static final String SCOPE_KEY = "RenroTra";
    protected static final String APPLIED_KEY = SCOPE_KEY + "Applied";

    private static final String EMPTY_VALUE = "";

    private final SettingsStorage storage;

    @Inject
    public RenroTraStorage(final SettingsStorage storage) {
        Preconditions2.checkNotNullWithMessage(storage, "storage parameter can't be null.");

        this.storage = storage;
    }

    private static Map<String, String> mergeScopes(final Map<String, String> scopesToApply, final Map<String, String> appliedScopes) {
        // For example, configured {a:"x"} and applied {a:"x", b:"y"} merge to {a:"x", b:""}, where
        // the empty value for b requests removal.
        final Map<String, String> mergedScopes = new HashMap<>(scopesToApply);
        for (final String packageName : appliedScopes.keySet()) {
            if (!scopesToApply.containsKey(packageName)) {
                mergedScopes.put(packageName, EMPTY_VALUE);
            }
        }
        return mergedScopes;
    }

    private Map<String, String> loadScopes(final String scopeKey) {
        // Each key in the section is a package id, and its value is the joined scope string.
        final Map<String, String> scopes = new HashMap<>((0));
        SettingsSection section = storage.getSection(scopeKey);
        for (final String appId : section.getKeys()) {
            final String scope = section.getEntry(appId).asString().get();
            scopes.put(appId, scope);
        }
        return scopes;
    }

    public void saveAppliedScopes(final Map<String, String> appliedScopes) {
        // Deleting first means packages missing from the new map do not linger.
        storage.deleteSection(APPLIED_KEY);

        for (Map.Entry<String, String> scope : appliedScopes.entrySet()) {
            final String value = scope.getValue();
            // Empty values are not stored, so a package cleared in this run is not cleared again
            // on the next run.
            if (!value.isEmpty()) {
                storage.setValue(
                        SettingsKey.of(APPLIED_KEY, scope.getKey()),
                        StorageValue.of(value));
            }
        }
    }

    public Map<String, String> getAppliedScopes() {
        return loadScopes(APPLIED_KEY);
    }

    public Map<String, String> getScopesToApply() {
        return mergeScopes(loadScopes(SCOPE_KEY), loadScopes(APPLIED_KEY));
    }
}

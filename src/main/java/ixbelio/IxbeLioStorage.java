/*
 * Stores the personal Play policy as settings in the IxbeLio section: a Mode integer and package
 * names under indexed app keys. IxbeLioExecutor clears the section and then writes raw key-value
 * pairs here. IxbeLioHandler reads them back through getMode and getPackages.
 */
package ixbelio;

import com.google.inject.Inject;

import app.util2.KeyValueStore;

import app.settings.SectionPayload;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persists the personal Play policy settings.
 */
public class IxbeLioStorage extends SectionPayload {

    //  Prefix of the indexed package keys
    private static final String APP_KEY_PREFIX = "app";

    private static final SettingsKey MODE_KEY = SettingsKey.of("IxbeLio", "Mode");

    //  Values of the stored mode
    public static final int MODE_NONE = 0;
    /**
     * Only these two values pick a list in IxbeLioHandler; MODE_NONE is also the default when no
     * mode is stored.
     */
    public static final int MODE_ALLOW = 2;
    public static final int MODE_BLOCK = 3;

    @Inject
    IxbeLioStorage(final SettingsStorage storage) {
        super("IxbeLio", storage);
    }

    /**
     * @return list of stored package names, read until the first missing index.
     */
    public List<String> getPackages() {
        final List<String> packageNames = new ArrayList<>(0);

        String packageName;
        int packageNum = 0;
        // Indexes are read from 0 upward and the loop stops at the first missing one. With entries
        // at 0, 1 and 3, only the first two are returned; an empty section gives an empty list.
        while (true) {
            final SettingsKey packageKey = SettingsKey.of("IxbeLio", APP_KEY_PREFIX,
                    packageNum++);
            packageName = this.storage.getValue(packageKey).asString().orNull();
            if (null != packageName) {
                packageNames.add(packageName);
            } else {
                break;
            }
        }
        return packageNames;
    }

    public int getMode() {
        // A missing mode falls back to MODE_NONE, which the handler treats as a clear.
        return this.storage.getValue(MODE_KEY).asInteger().or(MODE_NONE);
    }

    /**
     * Each entry is stored under its own name in the IxbeLio section as the string form of its
     * value. A key named Mode therefore lands on MODE_KEY and is later read back as an integer.
     * Existing keys are overwritten but never removed here.
     */
    public void writeSettings(final KeyValueStore policySettings) {
        for (final Map.Entry<String, Object> entry : policySettings.getMap().entrySet()) {
            final String key = entry.getKey();
            final Object value = entry.getValue();
            SettingsKey policyKey = SettingsKey.of("IxbeLio", key);
            this.storage.setValue(policyKey, StorageValue.of(value.toString()));
        }
    }

}

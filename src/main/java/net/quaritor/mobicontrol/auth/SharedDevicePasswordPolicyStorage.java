/*
 * Persists a shared-device password policy as string entries in the "SharedDevicePasswordPolicy"
 * settings section, next to a boolean enabled flag kept in that same section. Callers store a
 * policy map there with savePasswordPolicyIntoSharedDeviceSection and can copy it into the "Auth"
 * section with savePasswordPolicyIntoAuthSection. The policy can be removed key by key with
 * wipeSharedDevicePasswordPolicy or by clearing the whole section. Both save paths go through one
 * writer that refuses a blank section name or an empty map.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.LinkedHashMap;
import java.util.Map;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared device password policy settings storage.
 */
public final class SharedDevicePasswordPolicyStorage {
    public static final String SECTION_SHARED_DEVICE_PASSWORD_POLICY = "SharedDevicePasswordPolicy";
    private static final String SHARED_DEVICE_PASSWORD_POLICY_ENABLED = "SharedDevicePasswordPolicyEnabled";
    /**
     * Static holder that exposes the enabled-flag key without needing an instance.
     */
    public static final Companion Companion = new Companion();
    private static final SettingsKey SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY;
    private static final Logger LOGGER;

    static {
        // Built once at class load. The first argument is the section, as in the writer's keys, so
        // the flag sits inside the policy section itself.
        SettingsKey key = SettingsKey.of("SharedDevicePasswordPolicy", "SharedDevicePasswordPolicyEnabled");
        SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY = key;
        Logger logger = LoggerFactory.getLogger(SharedDevicePasswordPolicyStorage.class);
        LOGGER = logger;
    }

    private final SettingsStorage storage;

    @Inject
    public SharedDevicePasswordPolicyStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    // Entries of the shared device section, without the enabled flag.
    private final Map<String, String> getSharedDevicePasswordPolicy() {
        // The kept entries go into a new LinkedHashMap, so they keep the section map's iteration
        // order.
        Map<String, String> sectionEntries = this.storage.getSection(SECTION_SHARED_DEVICE_PASSWORD_POLICY).asMap();
        Map<String, String> policy = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : sectionEntries.entrySet()) {
            // Skips only the entry whose key equals the group of the enabled-flag key; every other
            // entry counts as a policy setting.
            if (!entry.getKey().equals(SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY.getGroup())) {
                policy.put(entry.getKey(), entry.getValue());
            }
        }
        return policy;
    }

    private final void writePasswordPolicyToStorageSection(Map<String, String> policy, String storageSection) {
        // Both guards log an error and return without writing, so callers get no signal that
        // nothing was stored.
        if (StringUtils.isBlank(storageSection)) {
            LOGGER.error("Storage Section is empty; Cannot write password policy to storage section.");
        } else if (policy.isEmpty()) {
            LOGGER.error("There are no password policy settings to write to " + storageSection + " storage.");
        } else {
            LOGGER.debug("Storing password policy into " + storageSection + " storage.");
            for (Map.Entry<String, String> entry : policy.entrySet()) {
                // Each value is stored as a string under the section and its map key. Keys already
                // in the section but absent from the map are left untouched.
                this.storage.setValue(SettingsKey.of(storageSection, entry.getKey()), StorageValue.of(entry.getValue()));
            }
        }
    }

    public final void clearSharedDevicePasswordPolicySection() {
        LOGGER.debug("Clearing Shared Device Password Policy section.");
        // Drops the whole section, including the enabled flag kept there, unlike
        // wipeSharedDevicePasswordPolicy.
        this.storage.clearSection(SECTION_SHARED_DEVICE_PASSWORD_POLICY);
    }

    public final boolean getSharedDevicePasswordPolicyEnabled() {
        // A missing flag reads as false.
        Object enabled = this.storage.getValue(SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY).asBoolean().or(Boolean.FALSE);
        return ((Boolean) enabled).booleanValue();
    }

    public final void savePasswordPolicyIntoAuthSection() {
        // Reads the policy from the shared section and writes it into "Auth". If the shared
        // section holds no policy entries, the writer logs an error and "Auth" is unchanged.
        writePasswordPolicyToStorageSection(getSharedDevicePasswordPolicy(), "Auth");
    }

    public final void savePasswordPolicyIntoSharedDeviceSection(Map<String, String> passwordPolicySettings) {
        writePasswordPolicyToStorageSection(passwordPolicySettings, SECTION_SHARED_DEVICE_PASSWORD_POLICY);
    }

    public final void setSharedDevicePasswordPolicyEnabled(boolean sharedDevicePasswordPolicyEnabled) {
        this.storage.setValue(SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY, StorageValue.of(sharedDevicePasswordPolicyEnabled));
    }

    public final void wipeSharedDevicePasswordPolicy() {
        // Removes each key returned by getSharedDevicePasswordPolicy, so the entry that method
        // skips stays in storage.
        for (Map.Entry<String, String> entry : getSharedDevicePasswordPolicy().entrySet()) {
            this.storage.remove(SettingsKey.of(SECTION_SHARED_DEVICE_PASSWORD_POLICY, entry.getKey()));
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public final SettingsKey getSHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY() {
            return SharedDevicePasswordPolicyStorage.SHARED_DEVICE_PASSWORD_POLICY_ENABLED_KEY;
        }
    }
}

/*
 * Keeps a lockdown password policy as string key/value pairs in the LockdownAuthPasswordPolicy
 * settings section and can copy it into the Auth section. saveAuthPayloadPasswordPolicy fills the
 * lockdown section, and savePasswordPolicyIntoAuthSection later copies whatever that section holds
 * into Auth. clearLockdownAuthPasswordPolicySection deletes the section, and
 * isLockdownAuthPasswordPolicyAvailable reports whether it holds any entry.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.Map;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LockdownAuthPasswordPolicyStorage {

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER;

    static {
        Logger logger = LoggerFactory.getLogger(LockdownAuthPasswordPolicyStorage.class);
        LOGGER = logger;
    }

    private final SettingsStorage storage;

    @Inject
    public LockdownAuthPasswordPolicyStorage(SettingsStorage settingsStorage) {
        storage = settingsStorage;
    }

    private final Map<String, String> getLockdownSessionPinDevicePolicy() {
        return storage.getSection("LockdownAuthPasswordPolicy").getSectionMap();
    }

    /**
     * Writes each entry as its own key under the given section, overwriting keys that already
     * exist and leaving the section's other keys untouched; an empty map writes nothing and only
     * logs.
     */
    private final void writeAuthPayloadPolicyToLockdownAuthPolicyStorage(Map<String, String> map, String storageSection) {
        if (!map.isEmpty()) {
            LOGGER.debug("Saving auth payload password policy into storageSection: " + storageSection);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                SettingsStorage settingsStorage = storage;
                SettingsKey key = SettingsKey.of(storageSection, entry.getKey());
                settingsStorage.setValue(key, StorageValue.of(entry.getValue()));
            }
            return;
        }
        LOGGER.debug("Auth payload password policy settings are empty");
    }

    public static final class Companion {
        private Companion() {}
    }

    public final void clearLockdownAuthPasswordPolicySection() {
        LOGGER.debug("Clear lockdown auth password policy section");
        // Deletes the whole lockdown section, including keys not written by the most recent save.
        storage.deleteSection("LockdownAuthPasswordPolicy");
    }

    public final boolean isLockdownAuthPasswordPolicyAvailable() {
        // A section that is empty or was never written counts as unavailable.
        return !getLockdownSessionPinDevicePolicy().isEmpty();
    }

    public final void saveAuthPayloadPasswordPolicy(Map<String, String> authPolicySettings) {
        // Adds to the section rather than replacing it: keys from an earlier save that are absent
        // from this map remain.
        writeAuthPayloadPolicyToLockdownAuthPolicyStorage(authPolicySettings, "LockdownAuthPasswordPolicy");
    }

    public final void savePasswordPolicyIntoAuthSection() {
        String lockdownAuthPasswordPolicySection = "Auth";
        // Copy example: lockdown entries {A=1} written into an Auth section holding {A=0, B=2}
        // leave Auth as {A=1, B=2}; the lockdown section itself is not cleared.
        Map<String, String> storedLockdownAuthPasswordPolicy = getLockdownSessionPinDevicePolicy();
        writeAuthPayloadPolicyToLockdownAuthPolicyStorage(storedLockdownAuthPasswordPolicy, lockdownAuthPasswordPolicySection);
    }

    private static final String SECTION_LOCKDOWN_AUTH_PASSWORD_POLICY = "LockdownAuthPasswordPolicy";
}

/*
 * Switches the device between an administrator's password policy and a numeric policy sized to the
 * Shared Device session PIN. The numeric switch copies Auth's policy entries into Shared Device
 * storage, clears Auth's policy keys, writes numeric settings and applies what Auth now holds.
 * applyPreviousPasswordPolicy moves the saved entries back and applies them. The numeric switches,
 * applyPreviousPasswordPolicy and the wipe-and-numeric method only log an error while the
 * shared-device flag is off.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.shareddevice.SharedDeviceSettings;

import app.settings.SettingsKey;
import app.settings.StorageValue;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Generates new password policy based on Shared Device User PIN length.
 * When applied new policy makes sure that entered password is numeric.
 */
@Subscriber
public class DefaultSharedDevicePasswordPolicyProcessor implements SharedDevicePasswordPolicyProcessor {

    private static final Logger LOGGER = LoggerFactory.getLogger(DefaultSharedDevicePasswordPolicyProcessor.class);

    /**
     * Zero is written as the minimum for letters, digits, lowercase and uppercase, so the numeric
     * policy requires none of them.
     */
    public static final int MINIMUM_SETTINGS_FOR_PASSWORD = 0;
    public static final int NUMERIC_PASSWORD_QUALITY = 2;

    /**
     * Minimum length used when numeric quality should apply without a PIN length floor.
     */
    public static final int NO_MINIMUM_PIN_LENGTH = 0;

    private final PasswordPolicyManager passwordPolicyManager;
    private final BasePasswordPolicyStorage passwordPolicyStorage;
    private final SettingsStorage settingsStorage;
    private final SharedDevicePasswordPolicyStorage sharedDevicePasswordPolicyStorage;
    private final SharedDeviceSettings sharedDeviceSettingsStorage;

    @Inject
    public DefaultSharedDevicePasswordPolicyProcessor(PasswordPolicyManager passwordPolicyManager,
                                                      BasePasswordPolicyStorage passwordPolicyStorage,
                                                      SettingsStorage settingsStorage,
                                                      SharedDevicePasswordPolicyStorage sharedDevicePasswordPolicyStorage,
                                                      SharedDeviceSettings sharedDeviceSettingsStorage) {
        this.passwordPolicyManager = passwordPolicyManager;
        this.passwordPolicyStorage = passwordPolicyStorage;
        this.settingsStorage = settingsStorage;
        this.sharedDevicePasswordPolicyStorage = sharedDevicePasswordPolicyStorage;
        this.sharedDeviceSettingsStorage = sharedDeviceSettingsStorage;
    }

    /**
     * Collects the group names of the keys that cleanup keeps, then copies each Auth entry whose
     * key is not one of those names, keeping section order through LinkedHashMap. When nothing
     * passes the filter, the Shared Device section is not written at all.
     */
    private void migrateAuthPasswordPolicyToSharedDevice() {
        List<String> acceptableKeyGroups = new ArrayList<>();
        for (SettingsKey key : BasePasswordPolicyStorage.KEYS_TO_SAVE_DURING_CLEANUP) {
            acceptableKeyGroups.add(key.getGroup());
        }
        Map<String, String> authSectionMap = settingsStorage.getSection("Auth").getSectionMap();
        Map<String, String> policySectionMap = new LinkedHashMap<>();
        for (Map.Entry<String, String> authSettingEntry : authSectionMap.entrySet()) {
            if (!acceptableKeyGroups.contains(authSettingEntry.getKey())) {
                policySectionMap.put(authSettingEntry.getKey(), authSettingEntry.getValue());
            }
        }

        if (!policySectionMap.isEmpty()) {
            LOGGER.debug("Saving password policy settings from Auth storage into Shared Device storage.");
            sharedDevicePasswordPolicyStorage.savePasswordPolicyIntoSharedDeviceSection(policySectionMap);
        }
    }

    /**
     * Order matters: cleanup clears the old Auth policy, the numeric values are written next, and
     * only then is Auth read back and applied. For a session PIN length of 6, the applied policy
     * is quality 2, minimum length 6, and zero for each character class.
     */
    private void updateAuthStorageAndApplyNumericPasswordPolicy(int minimumLength) {
        LOGGER.debug("Updating Auth storage with numeric password quality and minimum pin Length {}", minimumLength);

        passwordPolicyStorage.cleanup();
        updatePasswordPolicyInAuthStorage(minimumLength);
        applyPasswordPolicy();
    }

    @Override
    public void applyNumericPasswordPolicy() {

        if (!isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.error("Unable to apply Session PIN password policy. Shared Device password policy not enabled.");
            return;
        }
        // Migration must run before the cleanup in the next call. Reversed, the Auth policy would
        // be cleared before it was saved, leaving applyPreviousPasswordPolicy nothing to restore.
        migrateAuthPasswordPolicyToSharedDevice();
        updateAuthStorageAndApplyNumericPasswordPolicy(sharedDeviceSettingsStorage.getSessionPinLength());
    }

    @Override
    public void applyNumericPasswordPolicyWithNoMinimumPinLength() {

        if (!isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.error("Unable to apply numeric policy with no length. Shared Device password policy not enabled.");
            return;
        }
        // Skips migration, so whatever Shared Device storage already holds stays as the policy to
        // restore.
        updateAuthStorageAndApplyNumericPasswordPolicy(NO_MINIMUM_PIN_LENGTH);
    }

    @Override
    public void applyPasswordPolicy() {
        try {
            // Catching Throwable and rethrowing it unchanged lets a checked exception from the
            // manager leave this method even though its signature declares none.
            passwordPolicyManager.applyPolicy(passwordPolicyStorage.read());
        } catch (Throwable e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public void applyPreviousPasswordPolicy() {

        if (!isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.error("Unable to apply previous password policy. Shared Device password policy not enabled.");
            return;
        }
        // Clears Auth, copies the saved entries back, then empties the Shared Device section, so
        // the next numeric switch saves a fresh copy.
        passwordPolicyStorage.cleanup();
        sharedDevicePasswordPolicyStorage.savePasswordPolicyIntoAuthSection();
        sharedDevicePasswordPolicyStorage.clearSharedDevicePasswordPolicySection();
        applyPasswordPolicy();
    }

    /**
     * Runs when the agent wipe message arrives and, unlike the apply methods, ignores the enabled
     * flag.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    @Override
    public void clearSharedDevicePasswordPolicy() {

        LOGGER.debug("Wiping Shared Device password policy settings...");
        sharedDevicePasswordPolicyStorage.clearSharedDevicePasswordPolicySection();
    }

    @Override
    public void enableSharedDevicePasswordPolicy() {
        sharedDevicePasswordPolicyStorage.setSharedDevicePasswordPolicyEnabled(true);
    }

    @Override
    public boolean isSharedDevicePasswordPolicyEnabled() {
        return sharedDevicePasswordPolicyStorage.getSharedDevicePasswordPolicyEnabled();
    }

    /**
     * Only writes to Auth storage and applies nothing; callers must follow it with
     * applyPasswordPolicy.
     */
    public void updatePasswordPolicyInAuthStorage(int minimumLength) {

        settingsStorage.put(BasePasswordPolicyStorage.PASSWORD_QUALITY_KEY, StorageValue.of(NUMERIC_PASSWORD_QUALITY));
        settingsStorage.put(BasePasswordPolicyStorage.PASSWORD_MINIMUM_LENGTH_KEY, StorageValue.of(minimumLength));
        settingsStorage.put(BasePasswordPolicyStorage.MIN_LETTER_CHARS, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.put(BasePasswordPolicyStorage.MIN_NUMERIC_CHARS, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.put(BasePasswordPolicyStorage.MIN_LOWERCASE, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
        settingsStorage.put(BasePasswordPolicyStorage.MIN_UPPERCASE, StorageValue.of(MINIMUM_SETTINGS_FOR_PASSWORD));
    }

    @Override
    public void wipeSharedDevicePasswordPolicyAndApplyNumeric() {

        if (!isSharedDevicePasswordPolicyEnabled()) {
            LOGGER.error("Shared Device password policy not enabled. Skipping...");
            return;
        }
        // Switches to numeric without migrating, so the current Auth policy is not saved for a
        // later restore.
        sharedDevicePasswordPolicyStorage.wipeSharedDevicePasswordPolicy();
        updateAuthStorageAndApplyNumericPasswordPolicy(sharedDeviceSettingsStorage.getSessionPinLength());
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

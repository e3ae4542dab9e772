/*
 * Builds the keyguard disabled-features bitmask from boolean settings. A setting counts only when
 * its group matches one of the injected feature keys and its stored value is true; a missing value
 * counts as false. computeFlags ORs in one DevicePolicyManager flag for each such setting. A true
 * disable-all setting returns Integer.MAX_VALUE at once.
 */
package keyguard;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.util.Set;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

public class KeyguardFeatureFlags {

    private static final String CATEGORY = "DeviceFeature";

    protected static final SettingsKey DISABLE_CAMERA_KEY =
            SettingsKey.of(CATEGORY, "DisableKeyguardCamera");

    protected static final SettingsKey DISABLE_ALL_KEY =
            SettingsKey.of(CATEGORY, "DisableKeyguardFeaturesAll");

    protected static final SettingsKey DISABLE_FINGERPRINT_KEY =
            SettingsKey.of(CATEGORY, "DisableFingerprintAuthentication");

    protected static final SettingsKey DISABLE_SECURE_NOTIFICATIONS_KEY =
            SettingsKey.of(CATEGORY, "DisableKeyguardSecureNotifications");

    protected static final SettingsKey DISABLE_TRUST_AGENTS_KEY =
            SettingsKey.of(CATEGORY, "DisableKeyguardTrustAgents");

    protected static final SettingsKey DISABLE_UNREDACTED_NOTIFICATIONS_KEY =
            SettingsKey.of(CATEGORY, "DisableKeyguardUnredactedNotifications");

    private final SettingsStorage settingsStorage;
    /**
     * Groups allowed to contribute flags; a true setting in any other group is ignored.
     */
    private final Set<String> enabledKeys;

    @Inject
    public KeyguardFeatureFlags(final SettingsStorage storage, @FeatureKeys final Set<String> keys) {
        settingsStorage = storage;
        enabledKeys = keys;
    }

    private boolean isFlagSet(final SettingsKey key) {
        // The group check runs first, so storage is not read for groups outside enabledKeys; an
        // absent boolean defaults to false.
        return isKeyEnabled(key) && settingsStorage.getValue(key).getBoolean().or(false);
    }

    private boolean isKeyEnabled(final SettingsKey key) {
        final String group = key.getGroup();
        // An empty group is never enabled.
        if (StringUtils.isEmpty(group)) {
            return false;
        }

        // Exact, case-sensitive comparison, scanning the set linearly.
        for (String enabledKey : enabledKeys) {
            if (group.equals(enabledKey)) {
                return true;
            }
        }

        return false;
    }

    public int computeFlags() {
        if (isFlagSet(DISABLE_ALL_KEY)) {
            // Integer.MAX_VALUE sets every bit except the sign bit, so it covers each single flag;
            // the other settings are not consulted.
            return Integer.MAX_VALUE;
        }

        // Example: camera and fingerprint true, the rest false, gives 2 | 32 = 34 (0b100010).
        int flags = KeyguardConstants.NONE;

        if (isFlagSet(DISABLE_CAMERA_KEY)) {
            flags |= DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA;
        }

        if (isFlagSet(DISABLE_FINGERPRINT_KEY)) {
            flags |= DevicePolicyManager.KEYGUARD_DISABLE_FINGERPRINT;
        }

        if (isFlagSet(DISABLE_SECURE_NOTIFICATIONS_KEY)) {
            flags |= DevicePolicyManager.KEYGUARD_DISABLE_SECURE_NOTIFICATIONS;
        }

        if (isFlagSet(DISABLE_TRUST_AGENTS_KEY)) {
            flags |= DevicePolicyManager.KEYGUARD_DISABLE_TRUST_AGENTS;
        }

        if (isFlagSet(DISABLE_UNREDACTED_NOTIFICATIONS_KEY)) {
            flags |= DevicePolicyManager.KEYGUARD_DISABLE_UNREDACTED_NOTIFICATIONS;
        }

        return flags;
    }
}

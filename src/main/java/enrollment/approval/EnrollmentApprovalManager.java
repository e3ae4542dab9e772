/*
 * Stores whether enrollment is waiting for approval, together with the retry delay, from a
 * settings store. syncSettings sets or removes the pending flag and always writes a retry delay,
 * and isPending reads the flag back. KeyProvider exposes the same settings key through the
 * COMPANION instance.
 */
package enrollment.approval;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import config.ConfigKeys;

/*
 * Holds state about enrollment pending approval.
 */
public final class EnrollmentApprovalManager {
    public static final KeyProvider COMPANION = new KeyProvider();
    private static final SettingsKey approvalKey;
    private final SettingsStorage storage;

    static {
        final SettingsKey key = SettingsKey.of("EnrollmentApproval", "IsPendingApproval");
        approvalKey = key;
    }

    @Inject
    public EnrollmentApprovalManager(SettingsStorage settingsStorage) {
        storage = settingsStorage;
    }

    public final void syncSettings(KeyValueStore settings) {
        Long retryDelay;
        // Any string found under the key's group name marks enrollment as pending. The retry delay
        // is only read from the settings in that case.
        if (settings.getString(approvalKey.getGroup()) != null) {
            storage.put(approvalKey, StorageValue.of(true));
            retryDelay = settings.findLong(ConfigKeys.RETRY_DELAY_KEY.getGroup());
        } else {
            storage.remove(approvalKey.getName());
            retryDelay = null;
        }
        SettingsStorage settingsStorage = storage;
        SettingsKey key = ConfigKeys.RETRY_DELAY_KEY;
        long delay;
        // A null or zero delay becomes 30000. So a non-pending sync always stores 30000, while a
        // pending sync with 60000 stores 60000.
        if (retryDelay != null && retryDelay.longValue() != 0) {
            delay = retryDelay.longValue();
        } else {
            delay = 30000;
        }
        settingsStorage.put(key, StorageValue.of(delay));
    }

    public final boolean isPending() {
        // Pending means any value is stored under the key, whatever that value is.
        return !storage.get(approvalKey).isEmpty();
    }

    public static final class KeyProvider {
        /**
         * The private constructor makes COMPANION the only instance.
         */
        private KeyProvider() {
        }

        public final SettingsKey getApprovalKey() {
            return EnrollmentApprovalManager.getApprovalKey();
        }
    }

    public static final SettingsKey getApprovalKey() {
        return approvalKey;
    }
}

/*
 * Provides two password failure counts: a cumulative count kept in the "password" preference
 * store, and the current count from the device policy manager.
 */
package device.snapshot;

import android.app.admin.DevicePolicyManager;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.util2.PreferenceEditor;
import app.util2.PreferenceStore;
import app.util2.ValueLookup;

public class FailedPasswordAttemptsCollector implements PasswordAttemptCounter {
    private static final Logger LOG = LoggerFactory.getLogger(FailedPasswordAttemptsCollector.class);

    private final DevicePolicyManager devicePolicyManager;
    private final PreferenceStore prefs;

    @Inject
    public FailedPasswordAttemptsCollector(final DevicePolicyManager devicePolicyManager,
                                           final ValueLookup valueLookup) {
        this.devicePolicyManager = devicePolicyManager;
        this.prefs = valueLookup.resolveDefault("password");
    }

    @Override
    public int getMaxAttempts() {
        // Defaults to 0 when no count has been stored.
        final int result = this.prefs.getInt("failed_attempts_count_for_data_collection", 0);
        LOG.debug("Retrieving and resetting the cumulative failed password attempts. Count : {}", result);
        // Removing the key after reading makes this a read-and-reset: a second call returns 0
        // until the count is stored again.
        this.prefs.apply(new PreferenceEditor(false).remove("failed_attempts_count_for_data_collection"));
        return result;
    }

    @Override
    public int getFailedAttempts() {
        // Read straight from DevicePolicyManager on each call; nothing here resets it.
        final int tempResult = devicePolicyManager.getCurrentFailedPasswordAttempts();
        LOG.debug("Retrieving the failed password attempts count. Count : {}", tempResult);
        return tempResult;
    }
}

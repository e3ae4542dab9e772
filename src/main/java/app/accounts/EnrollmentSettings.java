/*
 * Holds the enrollment retry count and retry delay in the settings storage, each read as 0 when
 * absent. The keys are available both statically and through the Keys instance in FACTORY, which
 * forwards to the same static accessors. clearSettings deletes both keys, so later reads return 0
 * again.
 */
package app.accounts;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EnrollmentSettings {
    public static final int DEFAULT_RETRY_DELAY = 0;
    public static final int DEFAULT_RETRY_COUNT = 0;
    public static final Keys FACTORY = new Keys();
    private static final SettingsKey RETRIES_KEY;
    private static final SettingsKey RETRY_DELAY_KEY;
    private static final Logger LOG;
    private final SettingsStorage storage;

    @Inject
    public EnrollmentSettings(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Instance wrapper over the static key accessors, for callers that need an object. Its private
     * constructor leaves FACTORY as the only instance.
     */
    public static final class Keys {
        public final SettingsKey retriesKey() {
            return EnrollmentSettings.retriesKey();
        }

        public final SettingsKey retryDelayKey() {
            return EnrollmentSettings.retryDelayKey();
        }

        private Keys() {
        }

    }

    public static final SettingsKey retriesKey() {
        return RETRIES_KEY;
    }

    public static final SettingsKey retryDelayKey() {
        return RETRY_DELAY_KEY;
    }

    public final void clearSettings() {
        LOG.debug("Clear Enrollment Settings");
        this.storage.deleteKey(RETRIES_KEY);
        this.storage.deleteKey(RETRY_DELAY_KEY);
    }

    public final int getRetries() {
        // With no stored integer, the result is 0.
        final Object retries = this.storage.getValue(RETRIES_KEY).asInteger().or(0);
        return ((Number) retries).intValue();
    }

    public final int getRetryDelay() {
        // With no stored integer, the delay is 0.
        final Object retryDelay = this.storage.getValue(RETRY_DELAY_KEY).asInteger().or(0);
        return ((Number) retryDelay).intValue();
    }

    static {
        // Set here, after FACTORY is created. Keys reads them only when its methods run, so they
        // are already assigned by then.
        RETRIES_KEY = SettingsKey.forSectionAndKey("Enrollment", "NumberOfRetries");
        RETRY_DELAY_KEY = SettingsKey.forSectionAndKey("Enrollment", "RetryDelaySeconds");
        LOG = LoggerFactory.getLogger(EnrollmentSettings.class);
    }
}

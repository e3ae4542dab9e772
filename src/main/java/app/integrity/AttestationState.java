package app.integrity;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

/**
 * Manages Play Integrity attestation state using
 * {@link SettingsStorage}.
 */
public final class AttestationState {
    public static final Companion Companion = new Companion();
    /**
     * These section and key names are the persisted identity. Renaming one makes earlier stored
     * values unreadable.
     */
    private static final String SECTION = "PlayIntegrity";
    private static final String LAST_EXECUTED_KEY = "LastExecuted";
    private static final String RETRY_COUNT_KEY = "RetryCount";
    /**
     * The frequency lives in a separate section from the execution and retry state.
     */
    private static final String DEVICE_FEATURE_SECTION = "DeviceFeature";
    private static final SettingsKey LAST_EXECUTED = SettingsKey.forSectionAndKey(SECTION, LAST_EXECUTED_KEY);
    private static final SettingsKey RETRY_COUNT = SettingsKey.forSectionAndKey(SECTION, RETRY_COUNT_KEY);
    private static final SettingsKey ATTESTATION_FREQUENCY = SettingsKey.forSectionAndKey(DEVICE_FEATURE_SECTION, "AttestationFrequency");
    /**
     * Maps frequency to interval hours: 0 gives 24, 1 gives 1, and 2 gives 2.
     */
    private static final Map<Integer, Long> RETRY_DELAY_HOURS = MapsKt.mapOf(TuplesKt.to(0, 24L), TuplesKt.to(1, 1L), TuplesKt.to(2, 2L));
    private SettingsStorage settings;

    @Inject
    public AttestationState(final SettingsStorage settingsStorage) {
        settings = settingsStorage;
    }

    /**
     * Returns the current attestation frequency setting.
     *
     * @return attestation frequency value, or 0 if not set
     */
    public int getAttestationFrequency() {
        Object value = settings.getValue(ATTESTATION_FREQUENCY)
                .asInteger()
                .or(0);
        return ((Number)value).intValue();
    }

    /**
     * Retrieves interval hours based on the frequency value loaded from the settings storage.
     *
     * @return interval in hours, or 24 if not set
     */
    public long getIntervalHours() {
        // An unset frequency reads as 0 and therefore yields 24 hours.
        final var hours = RETRY_DELAY_HOURS.get(getAttestationFrequency());
        return hours != null ? hours : 24;
    }

    /**
     * Returns the timestamp of the last execution.
     *
     * @return last execution timestamp, or 0 if not set
     */
    public long getLastExecuted() {
        Object value = settings.getValue(LAST_EXECUTED)
                .asLong()
                .or(0L);
        return ((Number)value).longValue();
    }

    /**
     * Returns the number of the retry counts.
     *
     * @return retry count, or 0 if not set
     */
    public int getRetryCount() {
        Object value = settings.getValue(RETRY_COUNT)
                .asInteger()
                .or(0);
        return ((Number)value).intValue();
    }

    /**
     * Indicates if the attestation is enabled based on the current attestation frequency.
     * Attestation is disabled when the frequency setting is set to 3 (disabled state).
     *
     * @return true if attestation is enabled, false otherwise
     */
    public boolean isAttestationEnabled() {
        final var frequency = settings.getValue(ATTESTATION_FREQUENCY).asInteger().or(0);
        return frequency == null || frequency != 3;
    }

    /**
     * Sets the attestation frequency setting.
     *
     * @param attestationFrequency the new frequency value
     */
    public void setAttestationFrequency(final int attestationFrequency) {
        settings.setValue(ATTESTATION_FREQUENCY, StorageValue.of(attestationFrequency));
    }

    /**
     * Updates the timestamp of the last execution.
     *
     * @param lastExecuted timestamp of last execution
     */
    public void setLastExecuted(final long lastExecuted) {
        settings.setValue(LAST_EXECUTED, StorageValue.of(lastExecuted));
    }

    /**
     * Updates the retry count value.
     *
     * @param retryCount the new retry count value
     */
    public void setRetryCount(final int retryCount) {
        settings.setValue(RETRY_COUNT, StorageValue.of(retryCount));
    }

    /**
     * Resets all the state of the attestation
     */
    public void reset() {
        setLastExecuted(0L);
        setRetryCount(0);
        setAttestationFrequency(0);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

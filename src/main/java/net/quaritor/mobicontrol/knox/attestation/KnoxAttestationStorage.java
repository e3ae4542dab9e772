/*
 * Persists a single attestation status code in settings under the "KnoxAttestation"/"Status" key.
 * The codes come from a private enum (0 unknown, 1 supported, 2 not supported, 3 error), and reads
 * fall back to 0 when nothing is stored. Only 1 and 2 count as a settled status; the listener uses
 * this to decide whether a result is a capability probe or a real attestation.
 */
package net.quaritor.mobicontrol.knox.attestation;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

public class KnoxAttestationStorage {
    private static final String ATTESTATION = "KnoxAttestation";
    private static final SettingsKey ATTESTATION_STATUS_KEY = SettingsKey.of(ATTESTATION, "Status");
    /**
     * Holds the settled codes {1, 2}. ERROR and UNKNOWN are left out so that a failed or missing
     * status leads to a new probe.
     */
    private static final List<Integer> VALID_VALUES = new ArrayList<Integer>() {
        {
            add(AttestationStatus.SUPPORTED.getStatusCode());
            add(AttestationStatus.NOT_SUPPORTED.getStatusCode());
        }
    };

    private final SettingsStorage storage;

    @Inject
    public KnoxAttestationStorage(SettingsStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns defaultValue when the setting holds no integer value.
     */
    private int get(int defaultValue) {
        return storage.getValue(ATTESTATION_STATUS_KEY)
                .asInteger().or(defaultValue);
    }

    private void set(int status) {
        storage.setValue(ATTESTATION_STATUS_KEY, StorageValue.of(status));
    }

    public int getAttestationStatus() {
        return get(AttestationStatus.UNKNOWN.getStatusCode());
    }

    /**
     * For example, a stored 3 (error) or nothing stored (read as 0) gives false.
     */
    public boolean hasValidAttestationStatus() {
        return VALID_VALUES.contains(getAttestationStatus());
    }

    /**
     * Marks as attestation was failed
     */
    public void markAttestationFailed() {
        set(AttestationStatus.ERROR.getStatusCode());
    }

    /**
     * Marks an attestation as unsupported feature
     */
    public void setAttestationNotSupported() {
        set(AttestationStatus.NOT_SUPPORTED.getStatusCode());
    }

    /**
     * Marks an attestation as supported feature
     */
    public void setAttestationSupported() {
        set(AttestationStatus.SUPPORTED.getStatusCode());
    }

    /**
     * These numbers are persisted and also sent in snapshots, so renumbering them changes the
     * meaning of stored values and of server data.
     */
    private enum AttestationStatus {
        /**
         * Attestation status has not been determined yet
         */
        UNKNOWN(0),
        /**
         * Attestation is supported feature
         */
        SUPPORTED(1),
        /**
         * Attestation is not supported feature
         */
        NOT_SUPPORTED(2),
        /**
         * Attestation has failed
         */
        ERROR(3);

        private final int statusCode;

        AttestationStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }
}

/*
 * Exposes Play Integrity attestation data from EnrollmentController through getValue once the
 * controller reports ready, under the name PlayIntegrityAttestationResponse.
 */
package device.snapshot;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.enrollment.EnrollmentController;
import app.util2.KeyValueStore;

public final class PlayIntegrityAttestationItem extends AttestationItem {
    private final EnrollmentController attestations;

    @Inject
    public PlayIntegrityAttestationItem(EnrollmentController attestationRepository) {
        super(attestationRepository);
        this.attestations = attestationRepository;
    }

    @Override
    public Optional<AttestationItem.AttestationData> getValue() {
        // Before the controller is ready the value is absent, and the AttestationItem lookup is
        // not consulted.
        if (!this.attestations.isReady()) {
            return Optional.absent();
        }
        return super.getValue();
    }

    @Override
    public void add(KeyValueStore keyValueStore) {
        // The attestation response is not written into the snapshot store.
    }

    @Override
    public String getName() {
        // Same text as SnapshotKeys.PLAY_INTEGRITY_ATTESTATION_KEY.
        return "PlayIntegrityAttestationResponse";
    }
}

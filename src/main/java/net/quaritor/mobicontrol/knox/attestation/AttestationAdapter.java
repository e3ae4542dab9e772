package net.quaritor.mobicontrol.knox.attestation;

import com.google.inject.Inject;
import com.samsung.android.knox.integrity.AttestationPolicy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts a Knox attestation through the Knox SDK's attestation policy; its result comes back as
 * the KNOX_ATTESTATION_RESULT broadcast.
 */
public class AttestationAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttestationAdapter.class);

    private final AttestationPolicy attestationPolicy;

    @Inject
    public AttestationAdapter(AttestationPolicy attestationPolicy) {
        this.attestationPolicy = attestationPolicy;
    }

    /**
     * False when Knox refuses to start it.
     */
    public boolean startAttestation(String nonce) {
        try {
            attestationPolicy.startAttestation(nonce);
            return true;
        } catch (RuntimeException e) {
            LOGGER.error("Knox attestation did not start", e);
            return false;
        }
    }
}

/*
 * A policy step that forwards the stored attestation frequency to the COPE agent as a
 * device-feature-control message. apply reads the current frequency from AttestationState and
 * sends it, while wipe sends 0, which the wipe log line describes as returning to daily
 * attestation. Because rollback is declared unneeded, rollbackInternal is treated as unreachable.
 * If it is ever called, it fails a precondition.
 */
package app.featurecontrol;

import java.util.Set;

import javax.inject.Inject;

import app.integrity.AttestationState;
import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import kotlin.collections.SetsKt;
import afw.cope.CopeAgent;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AttestationFrequencyFeature extends AbstractRollbackAwareWipe {

    public static final class Companion {
        private Companion() {
        }
    }

    @SuppressWarnings( "unused" )
    public static final Companion companion = new Companion();
    private static final String FEATURE_KEY = "AttestationFrequency";
    private static final Logger logger;
    private final CopeAgent deviceService;
    private final AttestationState storage;

    static {
        Logger log = LoggerFactory.getLogger(AttestationFrequencyFeature.class);
        logger = log;
    }

    @Inject
    public AttestationFrequencyFeature(AttestationState periodicAttestationStorage, CopeAgent deviceService) {
        this.storage = periodicAttestationStorage;
        this.deviceService = deviceService;
    }

    @Override
    public void apply() {
        // Reads the frequency fresh on each apply, so the value sent is whatever AttestationState
        // holds at that moment.
        sendFrequency(this.storage.getAttestationFrequency());
    }

    @Override
    protected void rollbackInternal() {
        // isRollbackNeeded returns false, so reaching this path is treated as an error and fails
        // through Preconditions.
        Preconditions.fail("This should never be executed since isRollbackNeeded set to false");
    }

    @Override
    protected void wipeInternal() {
        logger.debug("Returning to daily play integrity attestation frequency.");
        // 0 is the value sent to restore the default frequency.
        sendFrequency(0);
    }

    @Override
    public boolean isRollbackNeeded() {
        return false;
    }

    @Override
    public boolean isWipeNeeded() {
        return true;
    }

    @Override
    public Set<String> getKeys() {
        // The step answers only to the single key AttestationFrequency.
        return SetsKt.setOf(FEATURE_KEY);
    }

    private final void sendFrequency(int attestationFrequency) {
        MessageBundle state = new MessageBundle();
        state.putInt("state", attestationFrequency);
        Message2 message = new Message2("net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL", FEATURE_KEY, state);
        // The boolean from deviceService.isSupported(message) only picks the debug wording. A
        // false result is logged, but nothing is returned, thrown or retried.
        this.logger.debug("{} {} to outside agent", this.deviceService.isSupported(message) ? "successfully sent" : "failed to send", FEATURE_KEY);
    }
}

package app.integrity;

import com.google.inject.Inject;

import app.enrollment.EnrollmentController;
import app.schedule.SystemClock2;
import app.status.OutcomeCode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The periodic Play Integrity check that AndroidPlayIntegrityWorker runs: a new attestation is
 * requested and stored for the server (as the daily SafetyNet check does), and the time it ran is
 * kept, from which PlayIntegrityAttestationTask computes the next schedule's delay.
 */
public class PlayIntegrityProcessor {
    private static final Logger LOG = LoggerFactory.getLogger(PlayIntegrityProcessor.class);

    private final EnrollmentController attestation;
    private final AttestationState state;
    private final SystemClock2 clock;

    @Inject
    public PlayIntegrityProcessor(EnrollmentController attestation, AttestationState state, SystemClock2 clock) {
        this.attestation = attestation;
        this.state = state;
        this.clock = clock;
    }

    /**
     * SUCCESS once an attestation is stored; RETRY (counted) when the request failed; FAILURE when
     * the server does not support Play Integrity attestation, so there is nothing to run.
     */
    public OutcomeCode checkIntegrity() {
        if (!attestation.isReady()) {
            LOG.debug("Server does not support play integrity attestation");
            return OutcomeCode.FAILURE;
        }
        try {
            BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> attestation.loadConfig(continuation));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return retry(e);
        } catch (RuntimeException e) {
            return retry(e);
        }
        state.setLastExecuted(clock.now());
        state.setRetryCount(0);
        return OutcomeCode.SUCCESS;
    }

    private OutcomeCode retry(Exception e) {
        LOG.warn("Play integrity attestation failed", e);
        state.setRetryCount(state.getRetryCount() + 1);
        return OutcomeCode.RETRY;
    }
}

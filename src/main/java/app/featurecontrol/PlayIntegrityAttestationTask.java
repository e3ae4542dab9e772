/*
 * Schedules periodic attestation work. apply is keyed on the "AttestationFrequency" setting and
 * schedules only when enrollment is ready and attestation is enabled. It uses the stored interval
 * as the period and the time left since the last run as the first delay. The agent-wipe message
 * resets the stored state and cancels the work. A wipe through the rollback-aware base instead
 * stores frequency 0 and reschedules, and rollback is reported as not needed.
 */
package app.featurecontrol;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.enrollment.EnrollmentController;
import app.integrity.AttestationScheduler;
import app.integrity.AttestationState;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.SystemClock2;
import kotlin.collections.SetsKt;

/**
 * Schedules play integrity attestation work and returns to the default attestation frequency on wipe.
 */
@Subscriber
public class PlayIntegrityAttestationTask extends AbstractRollbackAwareWipe {
    private static final Logger logger = LoggerFactory.getLogger(PlayIntegrityAttestationTask.class);

    private final AttestationState attestationStorage;
    private final AttestationScheduler workScheduler;
    private final EnrollmentController attestationRepository;
    private final SystemClock2 timeService;

    public static final Companion Companion = new Companion();

    @Inject
    public PlayIntegrityAttestationTask(AttestationState periodicAttestationStorage, AttestationScheduler playIntegrityWorkScheduler, EnrollmentController attestationRepository, SystemClock2 timeService) {
        this.attestationStorage = periodicAttestationStorage;
        this.workScheduler = playIntegrityWorkScheduler;
        this.attestationRepository = attestationRepository;
        this.timeService = timeService;
    }

    /**
     * Delay until the next run is due, never negative. With a 24-hour interval (86,400,000 ms),
     * last run at 1,000,000 and now 50,000,000, it gives 1,000,000 + 86,400,000 - 50,000,000 =
     * 37,400,000. If now were 90,000,000 the sum would be negative, so 0 is returned.
     */
    private final long computeDelay(long intervalMillis) {
        long currentTime = timeService.now();
        long lastExecuted = attestationStorage.getLastExecuted();
        // A last-run time ahead of the clock would give a delay longer than one interval (last 10,
        // now 5, interval 100 gives 105), so the work is scheduled at once instead.
        if (lastExecuted > currentTime) {
            logger.error("Last executed time is somehow ahead of current time. Scheduling immediately");
            return 0L;
        } else {
            return Math.max(0L, (lastExecuted + intervalMillis) - currentTime);
        }
    }

    @Override
    public void apply() {
        if (attestationRepository.isReady() && attestationStorage.isAttestationEnabled()) {
            long intervalMillis = TimeUnit.HOURS.toMillis(attestationStorage.getIntervalHours());
            workScheduler.schedule(computeDelay(intervalMillis), intervalMillis);
        } else {
            logger.debug("Server does not support play integrity attestation. Skipping");
        }
    }

    @Override
    public Set<String> getKeys() {
        return SetsKt.setOf("AttestationFrequency");
    }

    @Subscriptions(@Subscription("net.sotimobicontrol.POST_AGENT_WIPE"))
    public final void resetAttestation() {
        attestationStorage.reset();
        workScheduler.cancel();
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
    protected void rollbackInternal() {
        Preconditions.fail("This should never be executed since isRollbackNeeded set to false");
    }

    @Override
    protected void wipeInternal() {
        logger.debug("Returning to daily play integrity attestation frequency.");
        // Stored before apply so that the interval apply reads comes from this reset frequency.
        attestationStorage.setAttestationFrequency(0);
        apply();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

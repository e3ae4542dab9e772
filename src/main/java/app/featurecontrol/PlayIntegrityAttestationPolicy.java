/*
 * Listens for attestation-frequency messages on the COPE feature-control channel and reruns the
 * inherited attestation task after each change. The same AttestationState is passed to the
 * superclass and kept here. Writing the new frequency to it before calling apply lets the task see
 * the updated value.
 */
package app.featurecontrol;

import javax.inject.Inject;

import app.enrollment.EnrollmentController;
import app.integrity.AttestationScheduler;
import app.integrity.AttestationState;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.schedule.SystemClock2;
import kotlin.jvm.internal.Intrinsics;

@Subscriber
public final class PlayIntegrityAttestationPolicy extends PlayIntegrityAttestationTask {
    /**
     * The same object the superclass received, so values written here are visible to the inherited
     * task.
     */
    private final AttestationState periodicAttestationStorage;

    @Inject
    public PlayIntegrityAttestationPolicy(
            AttestationState periodicAttestationStorage,
            AttestationScheduler playIntegrityWorkScheduler,
            EnrollmentController attestationRepository,
            SystemClock2 timeService
    ) {
        super(periodicAttestationStorage, playIntegrityWorkScheduler, attestationRepository, timeService);
        Intrinsics.checkNotNullParameter(periodicAttestationStorage, "periodicAttestationStorage");
        Intrinsics.checkNotNullParameter(playIntegrityWorkScheduler, "playIntegrityWorkScheduler");
        Intrinsics.checkNotNullParameter(attestationRepository, "attestationRepository");
        Intrinsics.checkNotNullParameter(timeService, "timeService");
        this.periodicAttestationStorage = periodicAttestationStorage;
    }

    /**
     * The message bus calls this for the AttestationFrequency action on the listed channel.
     */
    @Subscriptions({@Subscription(
            action = "AttestationFrequency",
            value = "net.quaritor.mobicontrol.COPE_DEVICE_FEATURE_CONTROL"
    )})
    public final void onAttestationFrequencyChanged(Message2 message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // The new frequency arrives in the message's state extra.
        int value = message.getExtras().getInt("state");
        this.periodicAttestationStorage.setAttestationFrequency(value);
        // Runs only after the frequency is stored, so the task uses the new value.
        super.apply();
    }

}

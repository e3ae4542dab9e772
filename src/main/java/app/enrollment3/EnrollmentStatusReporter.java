/*
 * Publishes enrollment status objects through a Kotlin MutableSharedFlow that replays the latest
 * value to each new collector. The flow is seeded with a CompletedEnrollmentStatus when it is
 * built. After that, each report method logs and then emits one status object, and collectors read
 * them through getStatusFlow. Because overflow drops the oldest entry, emitting never suspends, so
 * the report methods can be called from plain Java threads.
 */
package app.enrollment3;

import enrollment.status.CompletedEnrollmentStatus;
import enrollment.status.DataEnrollmentStatus;
import enrollment.status.EnrollmentStatus;
import enrollment.status.ErrorEnrollmentStatus;
import enrollment.status.FailedEnrollmentStatus;

import app.auth2.EnrollmentException;
import app.auth2.OAuthConfig;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Stores information related to enrollment status/state of the agent and broadcasts them.</p>
 */
public final class EnrollmentStatusReporter {

    private static final Logger log = LoggerFactory.getLogger(EnrollmentStatusReporter.class);

    private final static int BUFFER_CAPACITY = 100;

    private final MutableSharedFlow<EnrollmentStatus<?>> statusFlow;
    public static final Companion Companion = new Companion();

    public EnrollmentStatusReporter() {
        // Replay 1 gives each new collector the most recent status, and up to 100 more values are
        // buffered for slow collectors. With DROP_OLDEST, tryEmit always succeeds: the 102nd
        // pending value pushes out the oldest one.
        MutableSharedFlow<EnrollmentStatus<?>> mstate = SharedFlowKt.MutableSharedFlow(1, BUFFER_CAPACITY, BufferOverflow.DROP_OLDEST);
        // Seeds the replay slot, so a collector that subscribes before any report still receives a
        // value at once.
        mstate.tryEmit(new CompletedEnrollmentStatus());
        this.statusFlow = mstate;
    }

    public final SharedFlow<EnrollmentStatus<?>> getStatusFlow() {
        return this.statusFlow;
    }

    public final void reportEnrollmentException(EnrollmentException enrollmentException) {
        log.info("Enrollment status changed based on the server response.", enrollmentException);
        statusFlow.tryEmit(new DataEnrollmentStatus(enrollmentException));
    }

    public final void reportFailed() {
        log.info("Enrollment status changed to failed.");
        statusFlow.tryEmit(new ErrorEnrollmentStatus());
    }

    public final void reportFailedWithStatusCode(int statusCode) {
        log.info("Enrollment status changed to failed with statusCode: " + statusCode);
        // Carries only the status code; the second argument is passed as null.
        statusFlow.tryEmit(new ErrorEnrollmentStatus(statusCode, null));
    }

    public final void reportError(Throwable th) {
        log.error("Enrollment failed because of the exception!", th);
        statusFlow.tryEmit(new ErrorEnrollmentStatus(th));
    }

    public final void reportInProgress() {
        log.info("Enrollment status changed to in progress.");
        statusFlow.tryEmit(new CompletedEnrollmentStatus());
    }

    public final void reportSuccess() {
        log.info("Enrollment status changed to success.");
        statusFlow.tryEmit(new FailedEnrollmentStatus());
    }

    /**
     * Throwables of type OAuthConfig are emitted as a data status instead of an error. The cast
     * relies on OAuthConfig being an EnrollmentException; any other throwable goes through
     * reportError.
     */
    public final void resolveError(Throwable th) {
        if (th instanceof OAuthConfig) {
            log.info("Resolving enrollment errors due to authentication required");
            statusFlow.tryEmit(new DataEnrollmentStatus((EnrollmentException) th));
        } else {
            reportError(th);
        }
    }

    /**
     * Holds no members and has a private constructor, so the single static Companion field is its
     * only instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }
}

/*
 * EnrollmentController that does no real attestation. Connect and disconnect do nothing, it always
 * reports connected, and every state, fetch and enroll call returns a new default
 * AttestationResult without suspending. Readiness only mirrors the last setAutoRetry value, which
 * is false until setAutoRetry is first called.
 */
package app.attestation3;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import app.attestation.AttestationResult;
import app.enrollment.EnrollmentController;

final public class StubAttestationHandler implements EnrollmentController {
    private boolean enabled;

    @Override
    public void connect() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public boolean isConnected() {
        return true;
    }

    @Override
    public void setAutoRetry(boolean retry) {
        enabled = retry;
    }

    @Override
    public boolean isReady() {
        return enabled;
    }

    @Override
    public AttestationResult getState() {
        return new AttestationResult();
    }

    @Override
    public Object fetchState(Continuation<? super AttestationResult> $completion) {
        return new AttestationResult();
    }

    @Override
    public Object requestPin(int type, Continuation<? super Unit> continuation) {
        // loadConfig here returns Unit at once, so the suspended branch is never taken now; if
        // loadConfig ever suspends, the marker is passed up so the coroutine caller waits.
        Object result = loadConfig(continuation);
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public Object loadConfig(Continuation<? super Unit> continuation) {
        return Unit.INSTANCE;
    }

    @Override
    public Object enroll(String token, String nonce, Continuation<? super AttestationResult> $completion) {
        return new AttestationResult();
    }

}

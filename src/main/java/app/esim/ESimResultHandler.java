/*
 * Receives eSIM operation results in two ways: onProfileResult is an ordinary call, and
 * handleResult is a Kotlin suspending function compiled with an explicit Continuation.
 * handleResult returns Object, which is either its result or the coroutine suspension marker.
 */
package app.esim;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import net.quaritor.mobicontrol.esim.ESimOperationResult;

public interface ESimResultHandler {
    // Calls handleResult with waitingForSwitching defaulting to false when bit 2 of mask is set.
    static Object handleResult$default(ESimResultHandler handler, ESimOperationResult results, boolean waitingForSwitching,
                                       Continuation<? super Unit> continuation, int mask, Object superCall) {
        // A non-null superCall means a super-call dispatch, which this static default-argument
        // bridge cannot route.
        if (superCall != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleResult");
        }
        return handler.handleResult(results, (mask & 2) != 0 ? false : waitingForSwitching, continuation);
    }

    void onProfileResult(ESimOperationResult results);

    Object handleResult(ESimOperationResult results, boolean waitingForSwitching, Continuation<? super Unit> continuation);
}

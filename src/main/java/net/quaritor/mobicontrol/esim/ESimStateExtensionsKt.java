/*
 * Static helpers over eSIM state types: one classifies states that still await completion, and the
 * other turns a stored ESimOperationRecord into an ESimOperationResult.
 */
package net.quaritor.mobicontrol.esim;

import app.esim.ESimOperationRecord;
import app.esim.ESimOperationState;

public final class ESimStateExtensionsKt {
    public static final long UNIT_VALUE = 1L;

    /**
     * True for STARTED and the three WAITING_USER_* states; SUCCESS, FAILURE, any other state and
     * null all give false.
     */
    public static final boolean isWaitingForUserAction(ESimOperationState eSimOperationState) {
        return (eSimOperationState == ESimOperationState.WAITING_USER_TO_RESOLVE_ESIM_ERROR)
                || (eSimOperationState == ESimOperationState.WAITING_USER_TO_ENABLE_ESIM)
                || (eSimOperationState == ESimOperationState.WAITING_USER_TO_DELETE_ESIM
                || (eSimOperationState == ESimOperationState.STARTED));
    }

    /**
     * @return the result of operation whether this is error or success
     */
    public static final ESimOperationResult toOperationResult(ESimOperationRecord eSimOperationRecord) {
        // Only FAILURE yields a Failure carrying the record's state details; every other state,
        // including STARTED or a waiting one, becomes Success, and the pending-action flag is
        // always false.
        boolean isError = eSimOperationRecord.getState() == ESimOperationState.FAILURE;
        return new ESimOperationResult(eSimOperationRecord.getESimCommand(),
                eSimOperationRecord.getActivationCode(),
                isError ? new SubscriptionResult.Failure(eSimOperationRecord.getStateDetails()) : SubscriptionResult.Success.INSTANCE,
                false);
    }
}

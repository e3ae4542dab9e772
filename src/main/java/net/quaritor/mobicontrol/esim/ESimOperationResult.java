/*
 * Immutable value describing one eSIM operation: the command, its activation code, the
 * SubscriptionResult outcome and a flag saying a user pending action is needed to enable the
 * profile. EuiccSubscriptionOperations and the result handlers build or copy it, and consumers
 * read it through the getters or the componentN accessors. getSubscriptionState maps the outcome
 * to an ESimOperationState, and getFailureReason extracts the text of a Failure. equals and
 * hashCode cover all four fields, so two results holding the same values compare equal.
 */
package net.quaritor.mobicontrol.esim;

import app.esim.ESimCommand;
import app.esim.ESimOperationState;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.NoWhenBranchMatchedException;

public final class ESimOperationResult {

    private final ESimCommand command;
    private final String activationCode;
    private final SubscriptionResult subscriptionResult;
    private final boolean pendingActionToEnableRequired;

    public final ESimCommand component1() {
        return this.command;
    }

    public final String component2() {
        return this.activationCode;
    }

    public final SubscriptionResult component3() {
        return this.subscriptionResult;
    }

    public final boolean component4() {
        return this.pendingActionToEnableRequired;
    }

    /**
     * Builds a new instance from the four given values; nothing from this object is reused.
     */
    public final ESimOperationResult copy(ESimCommand eSimCommand, String activationCode, SubscriptionResult subscriptionResult, boolean pendingActionToEnableRequired) {
        return new ESimOperationResult(eSimCommand, activationCode, subscriptionResult, pendingActionToEnableRequired);
    }

    /**
     * Each set bit in mask takes that field from eSimOperationResult instead of the argument: 1
     * command, 2 activationCode, 4 subscriptionResult, 8 pendingActionToEnableRequired. For
     * example, mask 11 (1+2+8) keeps the command, code and flag and replaces only the result,
     * which is how ESimUserActionResultHandler turns a result into a Failure. marker is not read.
     */
    public static ESimOperationResult copy$default(ESimOperationResult eSimOperationResult, ESimCommand eSimCommand, String activationCode, SubscriptionResult subscriptionResult, boolean pendingActionToEnableRequired, int mask, Object marker) {
        if ((mask & 1) != 0) {
            eSimCommand = eSimOperationResult.command;
        }
        if ((mask & 2) != 0) {
            activationCode = eSimOperationResult.activationCode;
        }
        if ((mask & 4) != 0) {
            subscriptionResult = eSimOperationResult.subscriptionResult;
        }
        if ((mask & 8) != 0) {
            pendingActionToEnableRequired = eSimOperationResult.pendingActionToEnableRequired;
        }
        return eSimOperationResult.copy(eSimCommand, activationCode, subscriptionResult, pendingActionToEnableRequired);
    }

    /**
     * Same value as component2 and may be null; the handlers check it for null before passing it
     * on.
     */
    public final String getActivationCodeValue() {
        return this.activationCode;
    }

    public final ESimCommand getEsimCommand() {
        return this.command;
    }

    /**
     * Set only by whoever builds the result; every result built in these files passes false except
     * through copies of an existing one.
     */
    public final boolean isPendingActionEnabled() {
        return this.pendingActionToEnableRequired;
    }

    /**
     * Each known result subtype maps to one state. A null result or any other subclass throws NoWhenBranchMatchedException,
     * so a new SubscriptionResult subtype needs a branch here.
     */
    public final ESimOperationState getSubscriptionState() {
        SubscriptionResult subscriptionResult = this.subscriptionResult;

        if (subscriptionResult instanceof SubscriptionResult.Success) {
            return ESimOperationState.SUCCESS;
        }

        if (subscriptionResult instanceof SubscriptionResult.Failure) {
            return ESimOperationState.FAILURE;
        }

        if (subscriptionResult instanceof SubscriptionResult.WaitingForCallbackResult) {
            return ESimOperationState.STARTED;
        }

        if (subscriptionResult instanceof SubscriptionResult.WaitingUserToResolveError) {
            return ESimOperationState.WAITING_USER_TO_RESOLVE_ESIM_ERROR;
        }

        if (subscriptionResult instanceof SubscriptionResult.WaitingUserToEnableESim) {
            return ESimOperationState.WAITING_USER_TO_ENABLE_ESIM;
        }

        if (subscriptionResult instanceof SubscriptionResult.WaitingUserToDeleteESim) {
            return ESimOperationState.WAITING_USER_TO_DELETE_ESIM;
        }
        throw new NoWhenBranchMatchedException();

    }

    /**
     * Returns null for every non-Failure result, and also for a Failure built with a null reason.
     */
    public final String getFailureReason() {
        SubscriptionResult subscriptionResult = this.subscriptionResult;

        if (subscriptionResult instanceof SubscriptionResult.Failure) {
            return ((SubscriptionResult.Failure) subscriptionResult).getFailureReason();
        }
        return null;
    }

    public final SubscriptionResult getResult() {
        return this.subscriptionResult;
    }

    public ESimOperationResult(ESimCommand command, String activationCode, SubscriptionResult subscriptionResult, boolean pendingActionToEnableRequired) {
        this.command = command;
        this.activationCode = activationCode;
        this.subscriptionResult = subscriptionResult;
        this.pendingActionToEnableRequired = pendingActionToEnableRequired;
    }

    /**
     * Bit 8 of mask forces pendingActionToEnableRequired to false whatever value is passed; other
     * bits have no effect here and marker is not read.
     */
    public ESimOperationResult(ESimCommand eSimCommand, String activationCode, SubscriptionResult subscriptionResult, boolean pendingActionToEnableRequired, int mask, DefaultConstructorMarker marker) {
        this(eSimCommand, activationCode, subscriptionResult, (mask & 8) != 0 ? false : pendingActionToEnableRequired);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ESimOperationResult)) {
            return false;
        }
        ESimOperationResult eSimOperationResult =
                (ESimOperationResult) other;
        // The command is compared with ==, while the nullable code and the result are compared
        // with Intrinsics.areEqual, which treats two nulls as equal.
        if (this.command != eSimOperationResult.command) {
            return false;
        }
        if (!Intrinsics.areEqual(this.activationCode, eSimOperationResult.activationCode)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.subscriptionResult, eSimOperationResult.subscriptionResult)) {
            return false;
        }
        return this.pendingActionToEnableRequired == eSimOperationResult.pendingActionToEnableRequired;
    }

    public int hashCode() {
        // command and subscriptionResult must be non-null here, or hashCode throws
        // NullPointerException; a null activationCode contributes 0. Fields are folded in
        // declaration order with the multiply-by-31 pattern, and the boolean flag is added last.
        int result = this.command.hashCode();
        int result2 = result * 31;
        String activationCode = this.activationCode;
        return ((((result2 + (activationCode == null ? 0 : activationCode.hashCode())) * 31) + this.subscriptionResult.hashCode()) * 31) + Boolean.hashCode(this.pendingActionToEnableRequired);
    }

    public String toString() {
        ESimCommand eSimCommand = this.command;
        String activationCode = this.activationCode;
        SubscriptionResult subscriptionResult = this.subscriptionResult;
        boolean pendingActionToEnableRequired = this.pendingActionToEnableRequired;
        // Lists all four fields as name=value, including the activation code as given.
        return "ESimOperationResult(eSimCommand=" + eSimCommand + ", activationCode=" + activationCode + ", subscriptionResult=" + subscriptionResult + ", pendingActionToEnableRequired=" + pendingActionToEnableRequired + ")";
    }
}

/*
 * Turns a failed password policy check into a pending action. Subclasses supply the password
 * status, the pending-action type, the message key and the scheduling logic. addPendingAction
 * builds message data from the status, resolves a title and a description through the
 * StringRetriever, and hands the resulting PendingAction to the injected PendingActionManager.
 */
package net.quaritor.mobicontrol.auth;

import com.google.inject.Inject;

import strings.StringRetriever;
import strings.StringKey;

import app.pending.PendingActionType;
import app.pending.PendingAction;
import app.pending.PendingActionManager;

import app.messagebus.MessageBundle;

import app.policycheck.PolicyChecker;
import app.policycheck.PolicyScheduler;

public abstract class BasePasswordPolicyChecker extends PolicyChecker {
    private final PendingActionManager pendingActionManager;

    @Inject
    public BasePasswordPolicyChecker(final PendingActionManager pendingActionManager) {

        this.pendingActionManager = pendingActionManager;
    }

    @SuppressWarnings("FeatureEnvy")
    @Override
    public void addPendingAction(final StringRetriever stringRetriever) {
        // The subclass's integer status is packed into the bundle, so whatever handles the pending
        // action later can tell which password state produced it.
        final MessageBundle data = PasswordPolicyUiExtras.Companion.createMessageData(getPasswordStatus());
        final PendingAction pendingAction = new PendingAction(
                getPendingActionType(),
                getPendingActionTitle(stringRetriever),
                getPendingActionDescription(stringRetriever), data);

        pendingActionManager.addPendingAction(pendingAction);
    }

    @Override
    public abstract String getAction();

    @Override
    public abstract PolicyScheduler getScheduler();

    @Override
    public abstract boolean isPolicyAccepted();

    /**
     * The description is the text for the subclass's message key. Subclasses can override this to
     * compose a different text.
     */
    protected String getPendingActionDescription(final StringRetriever stringRetriever) {
        return stringRetriever.getString(getMessage());
    }

    protected PendingActionManager getPendingActionManager() {
        return pendingActionManager;
    }

    /**
     * Every subclass gets the same title unless it overrides this method.
     */
    protected String getPendingActionTitle(final StringRetriever stringRetriever) {
        return stringRetriever.getString(StringKey.PENDING_PASSWORD_POLICY);
    }

    protected abstract int getPasswordStatus();

    protected abstract PendingActionType getPendingActionType();

    public abstract StringKey getMessage();
}

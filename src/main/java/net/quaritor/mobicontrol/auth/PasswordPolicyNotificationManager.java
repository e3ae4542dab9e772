/*
 * Keeps the pending password-policy action in line with whether the active password meets policy,
 * and reports compliance on the message bus. It reacts to two subscribed messages. On a
 * password-set message it first clears the potential-insufficiency flag and the expired and
 * expiring actions. For either message it then runs checkPolicyCompliance, which asks the policy
 * processor whether the active password is sufficient. It adds a policy action when it is not and
 * deletes policy actions when it is. When compliant, receive sends an
 * UPDATE_PASSWORD_POLICY_STATUS message with SUCCESS.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import policy.feature.ApplyResult;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionManagerAccess;
import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Takes care of adding pending actions when there is a password policy violation, i.e. the
 * user-supplied password doesn't meet security requirements.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")
})
public class PasswordPolicyNotificationManager extends PendingActionManagerAccess implements MessageReceiver {

    private static final Logger LOGGER = LoggerFactory.getLogger(PasswordPolicyNotificationManager.class);

    private final PasswordPolicyProcessor passwordPolicyProcessor;
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;
    private final Context context;
    private final MessageBus messageBus;

    @Inject
    public PasswordPolicyNotificationManager(Context context, MessageBus messageBus,
                                             PasswordPolicyProcessor passwordPolicyProcessor,
                                             ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                                             PendingActionManager pendingActionManager) {
        super(pendingActionManager);
        this.passwordPolicyProcessor = passwordPolicyProcessor;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
        this.context = context;
        this.messageBus = messageBus;
    }

    // Replaces rather than adds. When an equal action is not yet listed, every existing
    // PASSWORD_POLICY action is deleted before the new one goes in, so the type is left with that
    // single entry. The list is refreshed only when it changed.
    private void addPolicyNotPresentOrIfChanged() {
        final PendingActionManager pendingActionManager = getPendingActionManager();

        final PendingAction action = createPendingAction(context);
        if (!pendingActionManager.containsAction(action)) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.PASSWORD_POLICY);
            pendingActionManager.addPendingAction(action);
            pendingActionManager.refreshPendingList();
        }
    }

    public static PendingAction createPasswordResetPendingAction(final Context context) {
        // dialog open mode for password reset
        return createPendingAction(context, 3);
    }

    protected static MessageBundle createMessageData(int dialogOpenMode) {
        return PasswordPolicyUiExtras.Companion.createMessageData(dialogOpenMode);
    }

    public static PendingAction createPendingAction(final Context context) {
        // dialog open mode for password policy
        return createPendingAction(context, 0);
    }

    // The title and body come from string resources; the bundle built from the dialog open mode
    // travels as the action's data.
    private static PendingAction createPendingAction(final Context context, int dialogOpenMode) {
        final MessageBundle messageData = createMessageData(dialogOpenMode);

        return new PendingAction(PendingActionType.PASSWORD_POLICY,
                context.getString(R.string.str_pending_password_policy),
                context.getString(R.string.str_server_err_bad_password),
                messageData);
    }

    private void clearPasswordExpirationPendingActions() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRING);
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRED);
    }

    private void clearPasswordPendingAction() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_POLICY);
    }

    // Sufficiency is asked of the processor three times here and once more inside
    // isPendingActionRequired. The value returned comes from the last ask, not the one that chose
    // the branch.
    public boolean checkPolicyCompliance() throws PasswordPolicyException {
        LOGGER.debug("begin");
        LOGGER.debug("password sufficient? {}", passwordPolicyProcessor.isActivePasswordSufficient());
        if (isPendingActionRequired()) {
            addPolicyNotPresentOrIfChanged();
        } else {
            clearPasswordPendingAction();
        }
        LOGGER.debug("end - active password sufficient? {}", passwordPolicyProcessor.isActivePasswordSufficient());
        return passwordPolicyProcessor.isActivePasswordSufficient();
    }

    protected boolean isPasswordPendingActionRunning() {
        // True when at least one PASSWORD_POLICY action is listed.
        return !getPendingActionManager().getActionsByType2(PendingActionType.PASSWORD_POLICY).isEmpty();
    }

    protected boolean isPendingActionRequired() throws PasswordPolicyException {
        return !passwordPolicyProcessor.isActivePasswordSufficient();
    }

    // Deletes policy, expiring and expired actions alike.
    public void passwordCleared(boolean isNotificationsExpiredOnly) {
        clearPasswordPendingAction();
        clearPasswordExpirationPendingActions();
    }

    @Override
    public void receive(final Message2 message2) throws MessageDeliveryException {
        LOGGER.debug("begin - message: {}", message2);

        if (message2.matches("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")) {
            // A newly set password clears the potential-insufficiency flag and any expired or
            // expiring notices before the compliance check runs.
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(false);
            LOGGER.debug("deleting expired/expiring password notifications");
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRED);
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRING);
        }
        // If the check throws, the exception is logged at debug and no status message goes out. A
        // non-compliant result sends nothing either.
        try {
            final boolean isPolicyCompliant = checkPolicyCompliance();
            LOGGER.debug("Receive message: {}, isPolicyCompliant: {}", message2, isPolicyCompliant);

            if (isPolicyCompliant) {
                updatePasswordPolicyStatus(ApplyResult.SUCCESS);
            }
        } catch (final PasswordPolicyException e) {
            LOGGER.debug("end", e);
        }
        LOGGER.debug("end");
    }

    public void updatePasswordPolicyStatus(ApplyResult status) {
        LOGGER.debug("send UPDATE_PASSWORD_POLICY_STATUS {}", status);
        final MessageBundle bundle = new MessageBundle();
        bundle.put("status", status);
        // The status travels in the bundle under the key status; the message's second argument is
        // an empty string.
        messageBus.sendMessage(new Message2("net.quaritor.mobicontrol.UPDATE_PASSWORD_POLICY_STATUS", "", bundle));
    }

}

/*
 * Extends the base password policy notification manager so that compliance also requires a
 * sufficient managed-profile password, and keeps the profile's pending actions in step.
 * checkPolicyCompliance runs the base check, then the profile check, and adds or deletes the
 * profile policy pending action. On a password-set message, receive first resets the
 * potentially-insufficient flags and drops expiry actions whose password changed within a short
 * window. For both subscribed messages it then runs the compliance check and reports success when
 * it passes. passwordCleared without lock-credential removal only clears profile actions.
 */
package net.quaritor.mobicontrol.auth;

import android.content.Context;

import com.google.inject.Inject;

import app.schedule.SystemClock2;

import policy.feature.ApplyResult;

import net.quaritor.mobicontrol.core.R;

import app.pending.PendingAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Class is responsible for checking passwords in the profile on 7.0+
 */
@Subscriptions({
        // Both destinations reach receive; only the password-set one triggers the flag reset and
        // expiry cleanup before the compliance check.
        @Subscription(value = "net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription(value = "net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")
})
public class Afw70ManagedProfilePasswordPolicyNotificationManager extends PasswordPolicyNotificationManager {
    // Window used by wasJustUpdated, in the units returned by timeService.now(); a password
    // updated less than 1500 units before the message counts as just changed.
    protected static final long ALLOWING_TIME_WINDOW = 1500L;

    private static final Logger LOGGER = LoggerFactory.getLogger(Afw70ManagedProfilePasswordPolicyNotificationManager.class);

    // Also given to the base class; kept here so receive can clear its potentially-insufficient
    // flag.
    private final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker;
    private final ProfilePasswordPolicyProcessor profileProcessor;
    private final ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker;
    private final ProfilePasswordPolicyManager passwordPolicyManager;
    private final SystemClock2 timeService;
    // Used to build the localized texts of the profile policy pending action.
    private final Context context;

    /**
     * Constructor
     *
     * @param context                             the application context
     * @param messageBus                          the message bus
     * @param profileProcessor                    the processor for profile password policy
     * @param processor                           the password policy processor
     * @param pendingActionManager                the pending action manager
     * @param passwordPolicyManager               the profile password policy manager
     * @param activePasswordSufficiencyChecker    the active password sufficiency checker
     * @param profileActivePasswordSufficiencyChecker the profile active password sufficiency checker
     * @param timeService the system time service
     */
    @Inject
    public Afw70ManagedProfilePasswordPolicyNotificationManager(final Context context,
                                                          final MessageBus messageBus,
                                                          final ProfilePasswordPolicyProcessor profileProcessor,
                                                          final PasswordPolicyProcessor processor,
                                                          final PendingActionManager pendingActionManager,
                                                          final ProfilePasswordPolicyManager passwordPolicyManager,
                                                          final ActivePasswordSufficiencyChecker activePasswordSufficiencyChecker,
                                                          final ProfileActivePasswordSufficiencyChecker profileActivePasswordSufficiencyChecker,
                                                          final SystemClock2 timeService) {
        // Under the password policy module's bindings, processor and profileProcessor are the same
        // instance.
        super(context, messageBus, processor, activePasswordSufficiencyChecker, pendingActionManager);

        this.profileProcessor = profileProcessor;
        this.passwordPolicyManager = passwordPolicyManager;
        this.activePasswordSufficiencyChecker = activePasswordSufficiencyChecker;
        this.profileActivePasswordSufficiencyChecker = profileActivePasswordSufficiencyChecker;
        this.timeService = timeService;
        this.context = context;
    }

    @Override
    public boolean checkPolicyCompliance() throws PasswordPolicyException {
        // The base check runs first, and both results are computed before they are combined, so
        // the profile actions are updated even when the base check fails.
        boolean isPasswordSufficient = super.checkPolicyCompliance();
        boolean isManagedProfilePasswordSufficient = profileProcessor.isActiveProfilePasswordSufficient();

        LOGGER.debug("begin, password sufficient? {}", isManagedProfilePasswordSufficient);

        if (isManagedProfilePasswordSufficient) {
            // A sufficient profile password removes any profile policy action, including one left
            // from an earlier failed check.
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_POLICY);
        } else {
            addProfilePolicyNotPresentOrIfChanged();
        }

        LOGGER.debug("end");
        // Compliant only when both the base password and the managed-profile password are
        // sufficient.
        return isPasswordSufficient && isManagedProfilePasswordSufficient;
    }

    private void addProfilePolicyNotPresentOrIfChanged() {
        final PendingActionManager pendingActionManager = getPendingActionManager();
        // A fresh action is built on every call and compared with the stored ones.
        final PendingAction pendingAction = createProfilePendingAction(context);

        // When an equal action is already present nothing changes. Otherwise older actions of the
        // type are removed first, so at most one profile policy action from this path remains, and
        // the list is refreshed after the add.
        if (!pendingActionManager.containsAction(pendingAction)) {
            pendingActionManager.deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_POLICY);
            pendingActionManager.addPendingAction(pendingAction);
            pendingActionManager.refreshPendingList();
        }
    }

    private static PendingAction createProfilePendingAction(final Context context) {
        final MessageBundle messageData = createMessageData(0);

        // Title and description each wrap a password-policy string in the work-profile title
        // format; the description uses the bad-password text.
        return new PendingAction(PendingActionType.PROFILE_PASSWORD_POLICY,
                context.getString(R.string.str_work_profile_title, context.getString(R.string.str_pending_password_policy)),
                context.getString(R.string.str_work_profile_title, context.getString(R.string.str_server_err_bad_password)),
                messageData);
    }

    @Override
    public void passwordCleared(final boolean removeLockCredential) {
        // Only removal of the lock credential is handed to the base class; otherwise just the
        // profile's policy, expiring and expired actions are deleted, leaving parent-password
        // actions in place.
        if (removeLockCredential) {
            super.passwordCleared(removeLockCredential);
            return;
        } else {
            clearProfilePasswordPendingAction();
            clearProfilePasswordExpirationPendingActions();
        }
    }

    private void clearProfilePasswordPendingAction() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_POLICY);
    }

    private void clearProfilePasswordExpirationPendingActions() {
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRING);
        getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRED);
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        LOGGER.debug("begin - message: {}", message);

        if (message.isDestination("net.quaritor.mobicontrol.DEVICE_ADMINISTRATOR_PASSWORD_SET")) {
            // A new password is no longer considered potentially insufficient, for either the
            // parent check or the profile check.
            activePasswordSufficiencyChecker.setPasswordPotentiallyInsufficient(false);
            profileActivePasswordSufficiencyChecker.setProfilePasswordPotentiallyInsufficient(false);

            LOGGER.debug("deleting expired/expiring password notifications");
            // The same now value is used for both the profile and the parent comparisons.
            removePendingActions(timeService.now());
        }

        try {
            // Runs for both subscribed messages, after any cleanup above.
            final boolean isPolicyCompliant = checkPolicyCompliance();
            LOGGER.debug("Receive message: {}, isPolicyCompliant: {}", message, isPolicyCompliant);

            if (isPolicyCompliant) {
                // Success is reported only on compliance; a non-compliant result sends no status
                // update from here.
                updatePasswordPolicyStatus(ApplyResult.SUCCESS);
            }
        } catch (final PasswordPolicyException passwordPolicyException) {
            // A policy exception is logged at debug level and swallowed, so receive neither
            // updates the status nor throws.
            LOGGER.debug("", passwordPolicyException);
        }

        LOGGER.debug("end");
    }

    private void removePendingActions(final long now) {
        removeProfilePasswordExpirationPendingActions(now);
        removeParentPasswordExpirationPendingActions(now);
    }

    private void removeProfilePasswordExpirationPendingActions(final long now) {
        // Both profile expiry actions are deleted only when at least one of them exists and the
        // profile password changed within the window; a change recorded earlier keeps them.
        if (
                ((getPendingActionManager().hasActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRED))
                ||
                (getPendingActionManager().hasActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRING)))
                &&
                wasJustUpdated(now, passwordPolicyManager.getProfilePasswordUpdatedTime())
        ) {
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRED);
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PROFILE_PASSWORD_EXPIRING);
        }
    }

    private void removeParentPasswordExpirationPendingActions(final long now) {
        // The same rule applies to parent-password expiry actions, tested against the parent
        // update time. The profile and parent checks are independent, so one set can clear while
        // the other stays.
        if (
                ((getPendingActionManager().hasActionsOfType(PendingActionType.PASSWORD_EXPIRED))
                        ||
                        (getPendingActionManager().hasActionsOfType(PendingActionType.PASSWORD_EXPIRING)))
                        &&
                        wasJustUpdated(now, passwordPolicyManager.getParentPasswordUpdatedTime())
        ) {
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRED);
            getPendingActionManager().deletePendingActionsOfType(PendingActionType.PASSWORD_EXPIRING);
        }
    }

    private static boolean wasJustUpdated(final long now, final long lastPasswordUpdateTime) {
        // Example: now 10000 and last update 9000 give 1000, under 1500, so the result is true;
        // last update 8000 gives 2000, so false. An update time after now gives a negative
        // difference and also counts as just updated.
        return now - lastPasswordUpdateTime < ALLOWING_TIME_WINDOW;
    }
}

/*
 * Reacts to message-bus events about pending actions and picks the next action to show. Startup
 * and provisioning messages remind the user once the injector is ready, and a wipe deletes every
 * pending action. Feature messages apply or roll back, and a newly added action shows a reminder
 * unless one was shown within the current timeout. getNextAction returns the first immediate
 * action, passing over a DEVICE_ADMIN entry once when it was flagged as already scheduled
 * silently. Subclasses extend apply, rollback and startup.
 */
package net.quaritor.mobicontrol.pendingaction;

import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Injector;

import app.util2.TimeOutFactory;

import java.util.List;

import app.pending.PendingActionType;
import app.pending.PendingAction;
import app.pending.PendingActionManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.MessageReceiver;
import app.messagebus.MessageDeliveryException;
import app.messagebus.Subscriptions;

import net.quaritor.mobicontrol.InjectorAccess;

@Subscriptions(value = {
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription("net.quaritor.mobicontrol.agentWipe"),
        @Subscription("net.quaritor.mobicontrol.lockdown"),
        @Subscription("net.quaritor.mobicontrol.feature"),
        @Subscription("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED"),
        @Subscription("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")})
public class PendingActionProcessor implements MessageReceiver {
    private static final Logger LOGGER = LoggerFactory.getLogger(PendingActionProcessor.class);
    // Timeout passed to TimeOutFactory; it allows at most one reminder for new actions per period.
    private static final long ACTIVITY_WAIT_TIMEOUT = 100;
    private static final int SINGLE = 1;
    private static final int NONE = 0;
    private static final int ONE = 1;

    private final PendingActionManager pendingActionManager;

    private final TimeOutFactory timerScheduler;

    // Null until the first new action arrives; while it has not expired, further additions show no
    // reminder.
    private TimeOutFactory.TimeOut pendingTimer;
    // One-shot flag: shouldSkipDeviceAdmin clears it the first time it skips an action.
    private boolean silentlyScheduled;

    @Inject
    PendingActionProcessor(final PendingActionManager pendingActionManager, TimeOutFactory timerScheduler) {
        this.pendingActionManager = pendingActionManager;
        this.timerScheduler = timerScheduler;
    }

    private void onNewActionAdded() {
        pendingActionManager.refreshPendingListState(false);
        LOGGER.debug("Got new action");

        // For example, three actions added back to back show one reminder, because the second and
        // third find the timer still running.
        if (pendingTimer == null || pendingTimer.isExpired()) {
            pendingActionManager.showReminder();
            pendingTimer = timerScheduler.create(ACTIVITY_WAIT_TIMEOUT);
        } else {
            LOGGER.debug("Activity was just shown");
        }
    }

    private void handleFeatureMessage(Message2 msg) {
        // Feature messages with any other action are ignored.
        if (msg.matchesAction("rollback")) {
            rollback();
        } else if (msg.matchesAction("apply")) {
            apply();
        }
    }

    // startup goes through the asynchronous injector so that the reminder waits until injection is
    // ready; the injector itself is not used.
    private void onInjectorReady(Injector ignored) {
        pendingActionManager.remindUser();
    }

    private boolean shouldSkipDeviceAdmin(PendingAction action) {
        if (action.getType() == PendingActionType.DEVICE_ADMIN && silentlyScheduled) {
            LOGGER.warn("ignore device admin popup once since already scheduled silently on startup");
            // as soon as when DA request ignored, reset the flag to default false
            setDeviceAdminSilent(false);
            return true;
        }
        return false;
    }


    void rollback() {
        pendingActionManager.clearNotifications();
    }

    // For example, with [DEVICE_ADMIN, X] and the flag set, X is returned and the flag is cleared.
    // With only [DEVICE_ADMIN], nothing is returned, and the next call returns the DEVICE_ADMIN
    // action. The second entry is not checked again.
    protected Optional<PendingAction> getNextAction() {
        List<PendingAction> actions = pendingActionManager.getImmediateItemActions();
        if (actions.isEmpty()) {
            return Optional.absent();
        }

        PendingAction actionFirst = actions.get(NONE);
        if (shouldSkipDeviceAdmin(actionFirst)) {
            if (actions.size() > SINGLE) {
                actionFirst = actions.get(ONE);
            } else {
                return Optional.absent();
            }
        }

        return Optional.of(actionFirst);
    }

    void apply() {
        pendingActionManager.remindUser();
    }

    void startup() {
        InjectorAccess.getInjectorAsync(this::onInjectorReady);
    }

    public void setDeviceAdminSilent(boolean deviceAdminSilent) {
        this.silentlyScheduled = deviceAdminSilent;
    }

    @Override
    public void receive(Message2 msg) throws MessageDeliveryException {
        LOGGER.debug("- begin - message: {}", msg);
        // Provisioning completion runs the same startup as the post-startup lifecycle event.
        if (msg.hasDestination("net.quaritor.mobicontrol.lifecycle.post_startup")
                || msg.hasDestination("net.quaritor.mobicontrol.AFW_PROVISIONING_COMPLETE")) {
            startup();
        } else if (msg.hasDestination("net.quaritor.mobicontrol.agentWipe")) {
            pendingActionManager.deleteAllPendingActions();
        } else if (msg.hasDestination("net.quaritor.mobicontrol.feature")) {
            handleFeatureMessage(msg);
        } else if (msg.hasDestination("net.quaritor.mobicontrol.policy.messagebus.PENDING_ACTION_ADDED")) {
            onNewActionAdded();
        }
        LOGGER.debug("- end");
    }
}

/*
 * Lockdown launcher variant that shows or hides the lock screen according to the
 * status-bar-expansion setting. It also keeps the pending disable-notifications action in step
 * with that setting. When lockdown ends, or a "finish" message arrives on the lockdown channel,
 * the lock screen is hidden. finishLockdown also drops pending usage-stats and notification
 * actions before delegating to the parent.
 */
package lockdown;

import android.content.Context;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.launcher.ActivityStarter;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.DisableNotificationsAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.permissions.LockScreenNotificationChecker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class LockdownStatusBarBlocker extends GenericLockdownLauncher {

    private static final Logger LOG = LoggerFactory.getLogger(LockdownStatusBarBlocker.class);

    private final PendingActionManager pendingActionManager;
    private final DisableNotificationsAction disableNotificationsAction;
    private final LockScreenNotificationChecker lockScreenNotificationChecker;

    /**
     * LockdownStatusBarBlocker ctor.
     *
     * @param context Context
     * @param lockdownManager lockdown settings
     * @param lockdownState kiosk state
     * @param pendingActionManager PendingActionManager
     * @param intentHistoryLogger IntentHistoryLogger
     * @param disableNotificationsAction DisableNotificationsAction
     * @param lockScreenNotificationChecker LockScreenNotificationChecker
     * @param uiNavigator UiNavigator
     */
    @Inject
    LockdownStatusBarBlocker(final Context context,
                             final LockdownSettingsStore lockdownManager,
                             final KioskToggle lockdownState,
                             final PendingActionManager pendingActionManager,
                             final ActivityStarter intentHistoryLogger,
                             final DisableNotificationsAction disableNotificationsAction,
                             final LockScreenNotificationChecker lockScreenNotificationChecker,
                             final UiNavigator uiNavigator) {
        // The same pendingActionManager goes to the parent and is also kept here, so both work on
        // one action queue.
        super(context,
                lockdownManager,
                lockdownState,
                pendingActionManager,
                intentHistoryLogger,
                uiNavigator);
        this.pendingActionManager = pendingActionManager;
        this.disableNotificationsAction = disableNotificationsAction;
        this.lockScreenNotificationChecker = lockScreenNotificationChecker;
    }

    @Override
    public void onLockdownStart() {
        if (getLockdownManager().isStatusBarExpansionDisabled()) {
            // When lock screen notifications are already hidden, any queued disable-notifications
            // action is deleted instead, so a stale request does not linger.
            if (lockScreenNotificationChecker.areLockScreenNotificationsShown()) {
                pendingActionManager.addIfTypeAbsent(disableNotificationsAction);
            } else {
                pendingActionManager.deletePendingActionsOfType(PendingActionType.DISABLE_NOTIFICATIONS);
            }
            // Shown only when status bar expansion is disabled; otherwise the branch below hides
            // it, so a start always leaves the lock screen matching the setting.
            showLockScreen();

            LOG.debug("blocked status bar");
        } else {
            hideLockScreen();

            LOG.debug("unblocked status bar");
        }
    }

    @Override
    public void onLockdownEnd() {
        hideLockScreen();

        LOG.debug("unblocked status bar");
    }

    /**
     * The override only attaches the "finish" subscription; the work itself is the parent's
     * hideLockScreen.
     */
    @Override
    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.lockdown",
                    action = "finish")
    })
    protected void hideLockScreen() {
        super.hideLockScreen();
    }

    @Override
    @Subscriptions({
            @Subscription(value = "net.quaritor.mobicontrol.lockdown",
                    action = "finish")
    })
    public void finishLockdown() {
        // Both action types are cleared before the parent's finish runs, so these queued requests
        // do not outlive lockdown.
        pendingActionManager.deletePendingActionsOfType(PendingActionType.USAGE_STATS_PERMISSION_GRANT);
        pendingActionManager.deletePendingActionsOfType(PendingActionType.DISABLE_NOTIFICATIONS);
        super.finishLockdown();
    }
}

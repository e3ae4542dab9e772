/*
 * Lockdown feature that makes sure the kiosk launcher is in place whenever lockdown is entered or
 * applied. When applying finds neither an active kiosk nor a queued generic lockdown action, it
 * queues one instead of applying. Otherwise it defers to the base feature. A
 * launcher-change-completed bus message removes every queued generic lockdown action.
 */
package lockdown;

import android.content.Context;

import app.feature.PayloadDispatcher;
import app.feature.PayloadExecutor;
import app.lockdown3.HomeLauncherManager;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.netinfo.ConnectivityState;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.script.ScriptStorage;
import app.storage2.PathProvider;

import com.google.inject.Inject;

import app.lockdown.ProfileSwitchException;

import execution.Pipeline;

import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.lockdown.LockdownFeature;
import net.quaritor.mobicontrol.lockdown.LockdownHtmlProvider;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

/**
 * Lockdown feature that postpones a pending lockdown through a generic lockdown pending action
 * and clears that action once a launcher change completes.
 */
@Subscriber
public class LauncherChangeLockdownHandler extends LockdownFeature {
    /**
     * The Android context is kept only to construct GenericLockdownPendingAction instances.
     */
    private final Context androidContext;
    private final PendingActionManager lockdownNavigator;
    /**
     * The same controller is also passed to the superclass; this copy is used to start lockdown
     * ahead of the pending decision.
     */
    private final LockdownController lockdownStatusChecker;

    @Inject
    public LauncherChangeLockdownHandler(
            LockdownSettingsStore storage,
            LockdownTrackerManager trackerManager,
            AdminContext adminContext,
            Pipeline pipeline,
            MessageBus messageBus,
            LockdownHtmlProvider lockdownHtmlProvider,
            LockdownBlacklistSource blacklistSource,
            LockdownController lockdownStatusChecker,
            PendingActionManager lockdownNavigator,
            Context androidContext,
            PathProvider pathProvider,
            ScriptStorage scriptStorage,
            PayloadExecutor payloadExecutor,
            ConnectivityState netinfo,
            HomeLauncherManager kioskModeManager,
            SingleAppModeHandler singleAppModeHandler,
            ManualBlacklistManager manualBlacklistManager,
            PayloadDispatcher payloadDispatcher,
            LockdownMessageFilter messageFilter
    ) {
        super(
                storage,
                trackerManager,
                adminContext,
                pipeline,
                messageBus,
                lockdownHtmlProvider,
                blacklistSource,
                lockdownStatusChecker,
                pathProvider,
                scriptStorage,
                payloadExecutor,
                netinfo,
                kioskModeManager,
                singleAppModeHandler,
                manualBlacklistManager,
                payloadDispatcher,
                messageFilter
        );

        this.androidContext = androidContext;
        this.lockdownNavigator = lockdownNavigator;
        this.lockdownStatusChecker = lockdownStatusChecker;
    }

    /**
     * The base entry runs first, and the kiosk lock follows only if kiosk mode is not already
     * active, so a second call does not lock again.
     */
    @Override
    public void enterLockdown() throws ProfileSwitchException {
        super.enterLockdown();
        if (!this.kioskManager.isKioskActive()) {
            kioskManager.lockToKiosk();
        }
    }

    @Override
    public void applyPendingLockdown() throws ProfileSwitchException {
        // The kiosk screen is enabled before the decision, so it is there even when applying is
        // deferred to the pending action.
        lockdownStatusChecker.startLockdown();
        // Example: kiosk inactive and no generic lockdown action queued, so one is added and
        // nothing is applied now. If either kiosk is already active or such an action is already
        // queued, the base class applies the lockdown. The type check keeps at most one generic
        // lockdown action queued from this path.
        if (!kioskManager.isKioskActive() && !lockdownNavigator.hasActionsOfType(PendingActionType.GENERIC_LOCKDOWN)) {
            lockdownNavigator.addPendingAction(new GenericLockdownPendingAction(androidContext));
        } else {
            super.applyPendingLockdown();
        }
    }

    @Subscriptions(
            @Subscription("net.quaritor.mobicontrol.LAUNCHER_CHANGE_COMPLETED")
    )
    public void onLauncherChangeCompleted() {
        // Removes all queued actions of the generic lockdown type, including ones this class did
        // not add.
        lockdownNavigator.deletePendingActionsOfType(PendingActionType.GENERIC_LOCKDOWN);
    }
}

/*
 * Bus subscriber for the generic lockdown flow. An "apply" event on the generic lockdown pending
 * action key opens the lockdown pending action screen as a new, top-cleared task. A "finish" event
 * on the lockdown key deletes every pending action of type GENERIC_LOCKDOWN. The settings store
 * and kiosk toggle are passed to the parent only.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import app.launcher.ActivityStarter;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import lockdown.menu.LockdownScreenController;

@Subscriber
public class GenericLockdownLauncher extends LockdownScreenController {
    private final Context context;
    private final PendingActionManager eventRecorder;
    private final ActivityStarter activityLauncher;
    private final UiNavigator uiNavigator;

    @Inject
    GenericLockdownLauncher(Context context,
                            LockdownSettingsStore lockdownStorage,
                            KioskToggle kioskToggle,
                            PendingActionManager eventRecorder,
                            ActivityStarter activityLauncher,
                            UiNavigator uiNavigator) {
        super(lockdownStorage, kioskToggle);
        this.context = context;
        this.eventRecorder = eventRecorder;
        this.activityLauncher = activityLauncher;
        this.uiNavigator = uiNavigator;
    }

    @Subscriptions({
            @Subscription(action = "apply", value = "net.quaritor.mobicontrol.lockdown.GENERIC_LOCKDOWN_PENDING_ACTION")
    })
    public void launchPendingAction() {
        // The activity class is resolved through UiNavigator instead of being named here, so the
        // screen mapping decides which activity opens.
        Intent launchApp = new Intent(context, uiNavigator.getClassForScreen(UiNavigator.Screen.LOCKDOWN_PENDING_ACTION));
        // NEW_TASK is needed to start an activity from a non-activity Context.
        launchApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // CLEAR_TOP removes activities above an existing instance of the screen, so repeated apply
        // events do not stack copies.
        launchApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activityLauncher.startActivity(launchApp, true);
    }

    @Subscriptions({
            @Subscription(action = "finish", value = "net.quaritor.mobicontrol.lockdown")
    })
    public void finishLockdown() {
        // Only pending actions of this one type are removed; other types recorded in the manager
        // are left as they are.
        eventRecorder.deletePendingActionsOfType(PendingActionType.GENERIC_LOCKDOWN);
    }
}

/*
 * Status bar lockdown that only shows the lock screen when the app may draw overlays.
 * showLockScreen checks Settings.canDrawOverlays. If drawing is allowed, it calls the parent's
 * showLockScreen through enableLockdown. Otherwise it sends a device error to the bus and asks the
 * draw-over handler to grant the permission. In both cases it hands itself to the draw-over
 * listener, so a later APP_DRAW_OVER grant calls enableLockdown. hideLockScreen withdraws it from
 * that listener. finishLockdown also deletes pending draw-over grant actions before the parent's
 * finish.
 */
package lockdown;

import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.ds.message.DsMessage;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.ui.UiNavigator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.launcher.ActivityStarter;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.pending.DisableNotificationsAction;
import app.pending.PendingActionManager;
import app.pending.PendingActionType;
import app.permission.PermissionChangeListener;
import app.permissions.LockScreenNotificationChecker;
import app.permissions.ManagedPermissionType;
import app.permissions.PermissionHandler;
import app.permissions.PermissionListener;
import app.res.StringIds;
import comm.messages.LogEventType;

@Subscriber
public class DrawOverPermissionLockdown extends LockdownStatusBarBlocker implements PermissionListener {
    private static final Logger LOG = LoggerFactory.getLogger(DrawOverPermissionLockdown.class);
    private final LockdownSettingsStore lockdownStorage;
    private final Context context;
    private final PendingActionManager eventRecorder;
    /**
     * Asks for the draw-over permission when it is missing.
     */
    private final PermissionHandler overlayPermissionRequester;
    /**
     * Takes this object as a PermissionListener in showLockScreen and again in hideLockScreen.
     */
    private final PermissionChangeListener permissionManager;
    private final MessageBus messageBus;

    @Inject
    DrawOverPermissionLockdown(Context context,
                               LockdownSettingsStore lockdownStorage,
                               KioskToggle kioskToggle,
                               PendingActionManager eventRecorder,
                               ActivityStarter activityLauncher,
                               DisableNotificationsAction disableNotificationsAction,
                               @Named("draw_over") PermissionChangeListener permissionManager,
                               MessageBus messageBus,
                               @Named("draw_over") PermissionHandler overlayPermissionRequester,
                               LockScreenNotificationChecker lockScreenNotificationChecker,
                               UiNavigator uiNavigator) {
        super(context,
                lockdownStorage,
                kioskToggle,
                eventRecorder,
                activityLauncher,
                disableNotificationsAction,
                lockScreenNotificationChecker,
                uiNavigator);
        this.context = context;
        this.eventRecorder = eventRecorder;
        this.messageBus = messageBus;
        this.permissionManager = permissionManager;
        this.overlayPermissionRequester = overlayPermissionRequester;
        this.lockdownStorage = lockdownStorage;
    }

    @Override
    protected void showLockScreen() {
        if (isDrawOverAllowed()) {
            enableLockdown();
        } else {
            showError();
            // The grant request follows the error message; the lock screen is not shown on this
            // branch and waits for permissionGranted instead.
            overlayPermissionRequester.grant();
        }
        // Runs on both branches, so this object stays handed to the listener even when lockdown
        // was shown at once.
        permissionManager.onPermissionGranted(this);
    }

    @Override
    @Subscriptions({
            @Subscription(action = "finish", value = "net.quaritor.mobicontrol.lockdown")
    })
    protected void hideLockScreen() {
        // The listener handoff is withdrawn before the parent hides the screen.
        permissionManager.onPermissionRevoked(this);
        super.hideLockScreen();
    }

    @Override
    @Subscriptions({
            @Subscription(action = "finish", value = "net.quaritor.mobicontrol.lockdown")
    })
    public void finishLockdown() {
        // Removes pending draw-over grant actions so none outlive lockdown; the parent's finish
        // runs afterwards.
        eventRecorder.deletePendingActionsOfType(PendingActionType.DRAW_OVER_PERMISSION_GRANT);
        super.finishLockdown();
    }

    protected boolean isDrawOverAllowed() {
        // Protected so a subclass can replace the overlay check.
        return Settings.canDrawOverlays(context);
    }

    protected void showError() {
        String errorMessage = context.getString(StringIds.ERROR_MESSAGE);
        app.messagebus.Message2 message = DsMessage.create(errorMessage, LogEventType.DEVICE_ERROR);
        messageBus.send(message);
    }

    /**
     * Calls the parent's showLockScreen directly, skipping this class's permission check, so it
     * must only run once drawing is allowed.
     */
    void enableLockdown() {
        super.showLockScreen();
    }

    @Override
    public void permissionGranted(ManagedPermissionType permissionType) {
        // Grants of any other permission type are ignored.
        if (permissionType == ManagedPermissionType.APP_DRAW_OVER) {
            enableLockdown();
        }
    }

    @Override
    public void permissionRevoked(ManagedPermissionType permissionType) {
        LOG.debug("Draw over apps permission revoked");
    }

    @Override
    public boolean stillNeedsPermission(ManagedPermissionType permissionType) {
        if (permissionType != ManagedPermissionType.APP_DRAW_OVER) {
            return false;
        }
        // Only APP_DRAW_OVER can still be needed, and only while both lockdown and the status bar
        // expansion block are on; for example, lockdown on with expansion allowed returns false.
        return lockdownStorage.isLockdownEnabled() && lockdownStorage.isStatusBarExpansionDisabled();
    }
}

/*
 * Starts or stops the admin-mode gesture service each time a message arrives on either lockdown
 * subscription. receive combines three checks: a single-app kiosk state from the state checker or
 * the kiosk feature flag, admin mode being off, and the lockdown controller reporting single-app
 * mode. Only when all three hold is the service started; otherwise it is stopped. Starting also
 * needs the draw-over permission, so a missing grant leaves the service off and only logs.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.admin.AdminModeManager;
import net.quaritor.mobicontrol.lockdown.kiosk.AdminModeGestureService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.kioskmode.KioskChecker;
import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.permissions.PermissionHandler;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lockdown.autolaunch"),
        @Subscription("net.quaritor.mobicontrol.lockdown")
})
public class AdminModeGestureReceiver implements MessageReceiver {

    private static final Logger LOG = LoggerFactory.getLogger(AdminModeGestureReceiver.class);
    private final Context context;
    private final AdminModeManager adminModeManager;
    private final PermissionHandler drawOverPermission;
    private final LockdownController3 lockdownController;
    private final LockdownStateChecker stateChecker;
    private final KioskChecker kioskChecker;

    @Inject
    AdminModeGestureReceiver(Context context,
                             AdminModeManager adminModeManager,
                             @Named("draw_over") PermissionHandler drawOverPermission,
                             LockdownController3 lockdownController,
                             LockdownStateChecker stateChecker,
                             KioskChecker kioskChecker) {
        this.context = context;
        this.adminModeManager = adminModeManager;
        this.drawOverPermission = drawOverPermission;
        this.lockdownController = lockdownController;
        this.stateChecker = stateChecker;
        this.kioskChecker = kioskChecker;
    }

    // stopService is called whatever the service state; when the service is not running the call
    // has no effect.
    private void stopGestureService() {
        Intent intent = new Intent(context, AdminModeGestureService.class);
        context.stopService(intent);
    }

    private void startGestureService() {
        // Without draw-over the service is neither started nor stopped here, so a running instance
        // keeps running until the next message takes the else branch in receive.
        if (drawOverPermission.isGranted()) {
            Intent intent = new Intent(context, AdminModeGestureService.class);
            context.startService(intent);
        } else {
            LOG.debug("Missing Draw Over Permission. Cannot enable admin mode gesture service.");
        }
    }

    // True when the current profile has a single-app menu item and draw-over is granted, or when
    // the kiosk feature checker reports the feature enabled.
    private boolean isSingleAppMode() {
        return stateChecker.isKioskActive() || kioskChecker.isKioskFeatureEnabled();
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {
        LOG.info("Message:{} , Action:{}", message, message.getAction());

        // Example: kiosk active but admin mode on, so the else branch stops the service and the
        // gesture is off while the administrator uses the device.
        if (isSingleAppMode() && !adminModeManager.isAdminMode() && lockdownController.isSingleAppMode()) {
            LOG.info("Is in single app mode; enable admin mode gesture");
            startGestureService();
        } else {
            LOG.info("Is not in single app mode; disable admin mode gesture");
            stopGestureService();
        }
    }
}

/*
 * Shows or hides the floating home button by starting or stopping AfwKioskFloatingButtonService,
 * based on lockdown settings and the blacklist manager's state. refresh runs when called and
 * whenever the ZEBRA_MXMF_READY message arrives; it picks showButton or hide through
 * canShowButton. Showing also needs the draw-over permission, while hiding is posted to the
 * injected handler.
 */
package lockdown;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.core.content.ContextCompat;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;
import net.quaritor.mobicontrol.lockdown.kiosk.AfwKioskFloatingButtonService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.permissions.PermissionHandler;

@Subscriber
public class FloatingHomeButton implements FloatingHomeControl {
    private static final Logger logger = LoggerFactory.getLogger(FloatingHomeButton.class);

    private final Context context;
    private final LockdownSettingsStore lockdownStorage;
    private final ManualBlacklistManager kioskSettings;
    private final PermissionHandler drawOverPermission;
    private final Handler handler;

    @Inject
    public FloatingHomeButton(final Context context, final LockdownSettingsStore lockdownStorage,
                              final ManualBlacklistManager kioskSettings,
                              @Named("draw_over") final PermissionHandler drawOverPermission,
                              final Handler handler) {
        this.context = context;
        this.lockdownStorage = lockdownStorage;
        this.kioskSettings = kioskSettings;
        this.drawOverPermission = drawOverPermission;
        this.handler = handler;
    }

    private void stopButtonService() {
        context.stopService(new Intent(context, AfwKioskFloatingButtonService.class));
    }

    @Override
    public void hide() {
        logger.debug("Hide floating home button");
        // Posting moves stopService onto the handler's thread, so hide returns before the service
        // is stopped.
        handler.post(this::stopButtonService);
    }

    @SuppressWarnings("unused")
    @Override
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.ZEBRA_MXMF_READY")
    })
    public void refresh() {
        // If the conditions hold but the draw-over permission is missing, showButton only logs,
        // and a service that is already running is left as it is.
        boolean enableButton = canShowButton();
        logger.debug("Floating Home Button is enabled = {}", enableButton);
        if (enableButton) {
            showButton();
        } else {
            hide();
        }
    }

    @Override
    public boolean isEnabled() {
        // Reports whether the settings allow the button, not whether it is on screen; the
        // draw-over permission is not checked here.
        return canShowButton();
    }

    boolean hasDrawOverPermission() {
        return drawOverPermission.isGranted();
    }

    public boolean canShowButton() {
        // All three must hold: the floating-home-button-hidden setting returns true, AFW soft
        // blocking is off, and the blacklist manager is not active.
        return lockdownStorage.isFloatingHomeButtonHidden()
                && !lockdownStorage.isAfwSoftBlockingEnabled()
                && !kioskSettings.isActive();
    }

    void showButton() {
        if (hasDrawOverPermission()) {
            logger.debug("Show floating home button");
            // startForegroundService is used so the start is allowed on Android versions that
            // restrict starting services from the background.
            ContextCompat.startForegroundService(context, new Intent(context, AfwKioskFloatingButtonService.class));
        } else {
            logger.debug("Agent does not have Draw Over permission, not showing floating button");
        }
    }
}

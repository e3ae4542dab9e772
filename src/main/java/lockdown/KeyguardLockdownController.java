/*
 * Switches the keyguard-level kiosk lock on and off. enable first disables the status bar toggle,
 * lets the password quality notifier act, then hides lock-screen notifications, grants draw-over,
 * shows the overlay and starts the collapse-panel service. disable re-enables the status bar
 * toggle and reverses the secure setting, the overlay and the service. Toggle failures are logged
 * and swallowed, so the rest of each sequence still runs.
 */
package lockdown;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;

import com.google.inject.Inject;
import com.google.inject.name.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permissions.PermissionHandler;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

public class KeyguardLockdownController extends LockdownDelegate {
    private static final Logger LOG = LoggerFactory.getLogger(KeyguardLockdownController.class);

    private final Context context;
    private final ContentResolver contentResolver;
    /**
     * The same instance goes to the LockdownDelegate superclass; it is also kept here so that
     * enterKioskLock and exitKioskLock can start and stop it.
     */
    private final CollapsePanelService statusBarManager;
    private final PermissionHandler drawOverPermission;
    private final StatusBarOverlay kioskLayout;
    private final KeyguardManager keyguardManager;
    private final DisplayManager displayManager;
    private final LockdownSettingsStore lockdownService;
    private final PasswordQualityStatusNotifier kioskLauncher;
    private final LockdownToggle statusBarToggle;

    @Inject
    public KeyguardLockdownController(Context context,
                                      CollapsePanelService statusBarManager,
                                      @Named("draw_over") PermissionHandler drawOverPermission,
                                      StatusBarOverlay kioskLayout,
                                      PasswordQualityStatusNotifier kioskLauncher,
                                      KeyguardManager keyguardManager,
                                      DisplayManager displayManager,
                                      LockdownToggle statusBarToggle,
                                      LockdownSettingsStore lockdownService) {
        super(statusBarManager);

        this.context = context;
        // The resolver is fetched once; both lock methods write the secure setting through it.
        this.contentResolver = context.getContentResolver();
        this.statusBarManager = statusBarManager;
        this.drawOverPermission = drawOverPermission;
        this.kioskLayout = kioskLayout;
        this.keyguardManager = keyguardManager;
        this.displayManager = displayManager;
        this.statusBarToggle = statusBarToggle;
        this.lockdownService = lockdownService;
        this.kioskLauncher = kioskLauncher;
    }

    /**
     * Delegates to the notifier, which decides for itself whether a notification is due.
     */
    private void resetKioskLauncher() {
        kioskLauncher.notifyIfNeeded();
    }

    @Override
    public void disable() {
        try {
            // Catching Exception means a status bar failure cannot stop exitKioskLock from
            // removing the overlay and stopping the service.
            statusBarToggle.enable();
        } catch (Exception e) {
            LOG.debug("Error unblocking status bar", e);
        }
        exitKioskLock();
    }

    @Override
    public void enable() {
        try {
            statusBarToggle.disable();
        } catch (Exception e) {
            LOG.debug("Error blocking status bar", e);
        }
        // The notifier runs before the overlay goes up.
        resetKioskLauncher();
        enterKioskLock();
    }

    /**
     * Hides lock screen notifications, allows the app to draw over the keyguard, displays kiosk lock UI,
     * starts the status bar manager service.
     */
    void enterKioskLock() {
        // 0 hides notifications on the lock screen; exitKioskLock writes 1 to show them again.
        Settings.Secure.putInt(contentResolver, "lock_screen_show_notifications", 0);
        // The overlay is drawn over other windows, so the grant comes before showOverlay.
        drawOverPermission.grant();
        kioskLayout.showOverlay(context, displayManager, keyguardManager, lockdownService);
        statusBarManager.start();
    }

    /**
     * Restores lock screen notifications, removes the kiosk lock UI and stops the status bar manager service.
     */
    void exitKioskLock() {
        Settings.Secure.putInt(contentResolver, "lock_screen_show_notifications", 1);
        kioskLayout.removeOverlay();
        statusBarManager.stop();
    }
}

/*
 * Applies and removes lock screen lockdown on top of the base restriction handler. start runs the
 * base start, turns off lock screen notifications in secure settings, and shows the default
 * overlay only when the usage stats checker reports the needed permission state. stop runs the
 * base stop, turns the setting back on and removes the overlay. Both methods catch and log every
 * exception, so callers never see a failure.
 */
package lockdown;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.permissions.UsageStatsAccessChecker;

/**
 * Blocks/unblocks lock screen overlay
 */
public class LockScreenLockdown extends RestrictionsLockdownHandler {
    private static final Logger LOG = LoggerFactory.getLogger(LockScreenLockdown.class);

    private final Context context;
    private final ContentResolver contentResolver;
    private final UsageStatsAccessChecker statusBarPermissions;
    private final StatusBarOverlay lockScreenManager;

    @Inject
    public LockScreenLockdown(Context context,
                              LockdownToggle lockdownToggle,
                              UsageStatsAccessChecker statusBarPermissions,
                              StatusBarOverlay lockScreenManager) {
        super(lockdownToggle);
        this.context = context;
        this.contentResolver = context.getContentResolver();
        this.statusBarPermissions = statusBarPermissions;
        this.lockScreenManager = lockScreenManager;
    }

    @Override
    public void start() {
        try {
            // If the base start throws, the setting and the overlay are left untouched and the
            // error is only logged.
            super.start();
            // Writing Settings.Secure needs a system-level permission; without it putInt throws
            // and the catch below logs it.
            Settings.Secure.putInt(contentResolver, "lock_screen_show_notifications", 0);
            if (statusBarPermissions.hasPermissionState()) {
                lockScreenManager.showDefaultOverlay(context);
            } else {
                // Without the permission state, the base start and the setting change still take
                // effect, but no overlay is shown.
                LOG.warn("Cannot lock screen - agent doesn't have the required permissions to block status bar on restart");
            }
        } catch (Exception e) {
            LOG.error("Error locking screen", e);
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
            // This runs only if super.stop succeeded; otherwise notifications stay off and the
            // overlay stays in place.
            Settings.Secure.putInt(contentResolver, "lock_screen_show_notifications", 1);
            lockScreenManager.removeOverlay();
        } catch (Exception e) {
            LOG.error("Error unlocking screen", e);
        }
    }
}

/*
 * Reports whether the secure setting "lock_screen_show_notifications" equals 1, and treats a
 * missing setting as not shown.
 */
package app.permissions;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LockScreenNotificationChecker {

    private static final Logger LOG = LoggerFactory.getLogger(LockScreenNotificationChecker.class);

    private static final int ENABLED = 1;

    private final Context context;

    @Inject
    public LockScreenNotificationChecker(Context context) {
        this.context = context;
    }

    public boolean areLockScreenNotificationsShown() {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // Only the value 1 counts: a stored 0, or any other integer such as 2, returns false.
            return Settings.Secure.getInt(contentResolver, "lock_screen_show_notifications") == ENABLED;
        } catch (Settings.SettingNotFoundException e) {
            LOG.error("error getting lock screen notification status", e);
            // getInt without a default value throws when the key is absent, so this catch handles
            // devices that never stored the setting.
            return false;
        }
    }
}

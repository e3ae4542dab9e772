/*
 * Starts applications as the default start manager does, with one exception. A notifications-view
 * request made while the lockdown recents button is enabled goes straight to its activity. The
 * request carries an error flag and a localized message that says whether native notifications are
 * already in use or must be enabled. The lockdown settings store answers both checks.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;
import net.quaritor.mobicontrol.lockdown.LockdownSettingsStore;

import toast.ToastManager;

public class Afw90ManagedDeviceApplicationStartManager extends DefaultApplicationStartManager {
    private final LockdownSettingsStore lockdownStorage;

    @Inject
    public Afw90ManagedDeviceApplicationStartManager(ToastManager toastManager, NotificationPermissionChecker notificationPermissionChecker, LockdownSettingsStore lockdownStorage, Context context) {
        super(toastManager, notificationPermissionChecker, context);
        this.lockdownStorage = lockdownStorage;
    }

    /**
     * Changes the given intent in place by adding the error flag and the message as extras under
     * fixed keys.
     */
    private static void addErrorDataToIntent(final Intent backupStartIntent, final String errormsg) {
        backupStartIntent.putExtra("is_error", true);
        backupStartIntent.putExtra("error_message", errormsg);
    }

    @Override
    public void startApplication(Context context, Intent intent) {
        // The action match ignores case. A null action fails equalsIgnoreCase and falls through to
        // the parent's start logic.
        if ("net.quaritor.mobicontrol.VIEW_NOTIFICATIONS".equalsIgnoreCase(intent.getAction()) && lockdownStorage.isRecentsButtonEnabled()) {
            if (lockdownStorage.isNativeNotificationsEnabled()) {
                addErrorDataToIntent(intent, context.getString(R.string.currently_using_native_notifications));
            } else {
                addErrorDataToIntent(intent, context.getString(R.string.please_enable_native_notifications));
            }
            // The error extras travel on this same intent, so it is started directly and bypasses
            // the parent's start path.
            context.startActivity(intent);
        } else {
            super.startApplication(context, intent);
        }
    }
}

/*
 * Launches applications from intents, but gates the "VIEW_NOTIFICATIONS" action on notification
 * permission. Without the permission, a localized toast is shown and nothing is started.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.core.R;

import toast.ToastManager;

/**
 * Default manager for launching applications.
 */
public class DefaultApplicationStartManager implements ApplicationStartManager {
    private final ToastManager toastManager;
    private final NotificationPermissionChecker notificationPermissionChecker;
    private final Context context;

    @Inject
    public DefaultApplicationStartManager(
            final ToastManager toastManager,
            final NotificationPermissionChecker notificationPermissionChecker,
            final Context context) {

        this.toastManager = toastManager;
        this.notificationPermissionChecker = notificationPermissionChecker;
        this.context = context;
    }

    @Override
    public void startApplication(final Context context, final Intent intent) {
        final String action = intent.getAction();

        // The constant-first equalsIgnoreCase tolerates a null action, which falls through to the
        // plain launch. Matching ignores case, so "net.quaritor.mobicontrol.view_notifications" is
        // gated too.
        if ("net.quaritor.mobicontrol.VIEW_NOTIFICATIONS".equalsIgnoreCase(action)) {
            if (!notificationPermissionChecker.isGranted()) {
                toastManager.showToast(getToastMessage());
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(intent);
        }
    }

    private String getToastMessage() {
        return context.getString(R.string.str_permission_notification_not_granted);
    }
}

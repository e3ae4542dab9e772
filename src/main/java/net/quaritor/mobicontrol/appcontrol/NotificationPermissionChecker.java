/*
 * Reports whether this app has notification listener access. It scans the secure setting that
 * lists the enabled notification listener components and looks for one whose package matches the
 * app's own package.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.inject.Inject;

public class NotificationPermissionChecker {
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private final Context context;

    @Inject
    public NotificationPermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isGranted() {
        String packageName = context.getPackageName();
        final String enabledListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(enabledListeners)) {
            // The setting holds flattened component names separated by colons, e.g.
            // "a.b/.Svc:c.d/.Other". An entry that does not unflatten is skipped, and the first
            // match returns true.
            final String[] names = enabledListeners.split(":");
            for (String name : names) {
                final ComponentName componentName = ComponentName.unflattenFromString(name);
                if (componentName != null) {
                    if (packageName.equals(componentName.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

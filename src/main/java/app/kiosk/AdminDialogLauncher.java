/*
 * Opens the app's own admin dialog activity and uses the URI only for logging. The component is
 * built from the running application's package name plus a fixed class name. The activity is
 * started directly on the given activity, not through the start manager, so addLaunchFlags is not
 * applied.
 */
package app.kiosk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.google.inject.Inject;

import toast.ToastManager;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AdminDialogLauncher extends UriLaunchHandler {

    public static final String ADMIN_DIALOG_ACTIVITY
            = "net.quaritor.mobicontrol.ui.AdminDialogActivity";

    public static final Companion Companion = new Companion();

    private static final Logger LOGGER = LoggerFactory.getLogger(AdminDialogLauncher.class);

    @Inject
    public AdminDialogLauncher(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager
    ) {
        super(applicationStartManager, toastManager);
    }

    @Override
    public boolean launch(Activity activityContext, Uri uri) {
        // Without an activity there is nothing to start from, so the URI is logged and false is
        // returned.
        if (activityContext != null) {
            Intent intent = new Intent();
            intent.setComponent(
                    new ComponentName(
                            activityContext.getApplication().getPackageName(),
                            ADMIN_DIALOG_ACTIVITY
                    )
            );
            // setFlags replaces any flags already on the intent, which leaves NEW_TASK as the only
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityContext.startActivity(intent);
            return true;
        }
        LOGGER.info("{} failed to launch", uri);
        return false;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

/*
 * Package launcher variant that starts apps without the launch counting as a user-initiated move
 * away from the current activity.
 */
package app.kiosk;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import toast.ToastManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class LaunchNoUserActionHandler extends LaunchAlwaysHandler {

    @Inject
    public LaunchNoUserActionHandler(
            ApplicationStartManager startManager,
            ToastManager toastManager,
            PackageManager packageManager) {
        super(startManager, toastManager, packageManager);
    }

    @Override
    protected void addLaunchFlags(Intent intent) {
        // Like LaunchAlwaysHandler, but marked NO_USER_ACTION, and RETAIN_IN_RECENTS replaces
        // EXCLUDE_FROM_RECENTS, so the task stays in recents after it finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // NO_USER_ACTION stops Android from calling onUserLeaveHint on the activity that this
        // launch pauses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
        // Carries the same LAUNCH_FROM extra as the other package launchers, so the receiving app
        // sees the same marker.
        intent.putExtra("LAUNCH_FROM", "SOTI_KIOSK");
    }
}

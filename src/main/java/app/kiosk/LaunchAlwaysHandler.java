/*
 * Package launcher variant whose launch flags reset the target task if needed and keep it out of
 * recents, and which tags the intent with a LAUNCH_FROM extra.
 */
package app.kiosk;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import toast.ToastManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

public class LaunchAlwaysHandler extends PackageLaunchHandler {

    @Inject
    public LaunchAlwaysHandler(
            ApplicationStartManager applicationStartManager,
            ToastManager toastManager,
            PackageManager packageManager) {
        super(applicationStartManager, toastManager, packageManager);
    }

    @Override
    protected void addLaunchFlags(Intent intent) {
        // Replaces the parent's flags instead of extending them, so CLEAR_TASK is not set here.
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("LAUNCH_FROM", "SOTI_KIOSK");
    }
}

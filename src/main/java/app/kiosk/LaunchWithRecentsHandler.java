package app.kiosk;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationStartManager;

import toast.ToastManager;

/**
 * The "launchwithrecents" scheme: launches a package like "launch" (the URI host is the package,
 * the path an activity), but the launched app stays in recents.
 */
public class LaunchWithRecentsHandler extends PackageLaunchHandler {

    @Inject
    public LaunchWithRecentsHandler(ApplicationStartManager applicationStartManager,
                                    ToastManager toastManager,
                                    PackageManager packageManager) {
        super(applicationStartManager, toastManager, packageManager);
    }

    /**
     * The package launcher's flags without EXCLUDE_FROM_RECENTS.
     */
    @Override
    protected void addLaunchFlags(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("LAUNCH_FROM", "SOTI_KIOSK");
    }
}

/*
 * Wraps the ActivityManager system service to check whether a package has a running process and to
 * clear a package's user data.
 */
package net.quaritor.mobicontrol.appcontrol.application;

import android.app.ActivityManager;
import android.content.Context;
import android.os.RemoteException;

import com.google.inject.Inject;

import java.util.List;

public class ActivityManagerAdapter {
    private final ActivityManager activityManager;

    @Inject
    public ActivityManagerAdapter(final Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    public boolean getApplicationIsRunning(final String packageName) throws RemoteException, InterruptedException {
        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The process name must match the package name exactly, so a process whose name adds a
            // suffix to the package name does not count. A null process list means nothing is
            // reported as running.
            if (appProcess.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    public boolean wipeApplicationData(final String packageName) {
        // No observer is passed, so the boolean returned here is the only feedback the caller
        // gets.
        return activityManager.clearApplicationUserData(packageName, null);
    }
}

package app.util2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Names of this process and of activities.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * The name of the process this code runs in, such as "net.quaritor.mobicontrol:scanner"; the
     * empty string when it cannot be read.
     */
    public static String getProcessName(final Context context) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningAppProcessInfo> processes =
                    activityManager == null ? null : activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == Process.myPid()) {
                        name = process.processName;
                    }
                }
            }
        }
        return name == null ? "" : name;
    }

    /**
     * The activity's class name, as a component list names it.
     */
    public static String getActivityName(final ActivityInfo activityInfo) {
        return activityInfo.name;
    }
}

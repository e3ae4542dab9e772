/*
 * Application manager that builds ApplicationInfo records from PackageInfo and checks whether an
 * app is running through ActivityManager. createApplicationInfo takes the enabled flag straight
 * from the package's ApplicationInfo. It gets the display name and running state from inherited
 * helpers. isApplicationRunning scans the running process list for an exact process-name match.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

/**
 * Implementation of the {@link ApplicationManager} for plus versions of android.
 */
public class PlusApplicationManager extends BaseApplicationManager {

    private final ActivityManager activityManager;

    @Inject
    public PlusApplicationManager(final Context context, final ActivityManager activityManager, final PackageInfoHelper packageInfoHelper,
                                  final PackageManager packageManager, final ApplicationDataWipeManager applicationWipeManager) {
        super(context, packageInfoHelper, packageManager, applicationWipeManager);
        this.activityManager = activityManager;
    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        android.content.pm.ApplicationInfo appInfo = packageInfo.applicationInfo;
        // The enabled value is the ApplicationInfo.enabled flag from the PackageInfo as it was
        // fetched, not a new PackageManager query.
        boolean enabled = appInfo.enabled;
        String appName = getApplicationName(appInfo);
        boolean isRunning = isAppRunning(packageInfo.packageName);

        return new ApplicationInfoBuilder<>(appName, packageInfo).running(isRunning).enabled(enabled).build();
    }

    @Override
    public boolean isApplicationRunning(final String applicationName) throws ManagerGenericException {
        try {
            // The check is by process name, so it matches only a process named exactly like
            // applicationName. A process with a suffix, such as "pkg:remote", does not match.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.processName.equals(applicationName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            throw new ManagerGenericException("Could not check if application is running: " + applicationName, e);
        }
        return false;
    }
}

package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the installed applications through the package manager; a subclass builds each
 * application's information and may know which applications run.
 */
public abstract class BaseApplicationManager implements ApplicationManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseApplicationManager.class);

    private final Context context;
    private final PackageInfoHelper packageInfoHelper;
    private final PackageManager packageManager;
    private final ApplicationDataWipeManager applicationDataWipeManager;

    protected BaseApplicationManager(final Context context, final PackageInfoHelper packageInfoHelper,
                                     final PackageManager packageManager,
                                     final ApplicationDataWipeManager applicationDataWipeManager) {
        this.context = context;
        this.packageInfoHelper = packageInfoHelper;
        this.packageManager = packageManager;
        this.applicationDataWipeManager = applicationDataWipeManager;
    }

    protected abstract ApplicationInfo createApplicationInfo(PackageInfo packageInfo) throws ManagerGenericException;

    protected Context getContext() {
        return context;
    }

    protected PackageManager getPackageManager() {
        return packageManager;
    }

    /**
     * @return the application's label, its package name when it has none
     */
    protected String getApplicationName(final android.content.pm.ApplicationInfo applicationInfo) {
        final CharSequence label = packageManager.getApplicationLabel(applicationInfo);
        return label == null ? applicationInfo.packageName : label.toString();
    }

    /**
     * {@link #isApplicationRunning(String)} that answers false when the check fails.
     */
    protected boolean isAppRunning(final String packageName) {
        try {
            return isApplicationRunning(packageName);
        } catch (ManagerGenericException e) {
            LOGGER.warn("Could not check whether {} runs", packageName, e);
            return false;
        }
    }

    private PackageInfo getPackageInfo(final String packageName) throws ManagerGenericException {
        try {
            return packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new ManagerGenericException("Application not found: " + packageName, e);
        }
    }

    @Override
    public ApplicationInfo getApplicationInfo(final String packageName) throws ManagerGenericException {
        return createApplicationInfo(getPackageInfo(packageName));
    }

    /**
     * Packages that disappear while the list is read are left out.
     */
    @Override
    public List<ApplicationInfo> getApplicationsInfo() throws ManagerGenericException {
        final List<ApplicationInfo> result = new ArrayList<>();
        for (PackageInfoWrapper wrapper : packageInfoHelper.getInstalledPackages()) {
            final PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(wrapper.getName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                LOGGER.debug("{} is no longer installed", wrapper.getName());
                continue;
            }
            result.add(createApplicationInfo(packageInfo));
        }
        return result;
    }

    @Override
    public List<String> getInstalledApps(final Types type) throws ManagerGenericException {
        final List<String> result = new ArrayList<>();
        for (PackageInfoWrapper wrapper : packageInfoHelper.getInstalledPackages()) {
            final boolean system;
            try {
                system = (packageManager.getApplicationInfo(wrapper.getName(), 0).flags
                        & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            if (type == Types.ALL || (type == Types.SYSTEM) == system) {
                result.add(wrapper.getName());
            }
        }
        return result;
    }

    @Override
    public List<String> getPackagesForUid(final int uid) {
        final String[] packages = packageManager.getPackagesForUid(uid);
        return packages == null ? Collections.<String>emptyList() : Arrays.asList(packages);
    }

    /**
     * Without a platform way to tell, no application reads as running.
     */
    @Override
    public boolean isApplicationRunning(final String packageName) throws ManagerGenericException {
        return false;
    }

    /**
     * Compares the top activity of the running task with the activities in their
     * ComponentName.toString() form.
     */
    @Override
    public boolean anyForegroundActivities(final List<String> activities) throws ManagerGenericException {
        try {
            final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            return !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && activities.contains(tasks.get(0).topActivity.toString());
        } catch (RuntimeException e) {
            throw new ManagerGenericException("Could not read the foreground activity", e);
        }
    }

    @Override
    public boolean wipeApplicationData(final String packageName) throws ManagerGenericException {
        return applicationDataWipeManager.wipeApplicationData(packageName);
    }
}

/*
 * Builds ApplicationInfo records like the base manager, but derives the uninstallation flag from
 * the vendor DevicePackageManager's disallowed-uninstall list for the device admin. The
 * constructor hands the shared dependencies to PlusApplicationManager and keeps only the vendor
 * manager and the admin component.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.huawei.android.app.admin.DevicePackageManager;

import javax.inject.Inject;

import net.quaritor.mobicontrol.admin.Admin;

public class HuaweiApplicationManager extends PlusApplicationManager {
    private final DevicePackageManager devicePackageManager;
    private final android.content.ComponentName deviceAdmin;

    @Inject
    public HuaweiApplicationManager(final Context context,
                                    final DevicePackageManager devicePackageManager,
                                    final ActivityManager activityManager,
                                    @Admin final android.content.ComponentName deviceAdmin,
                                    final PackageInfoHelper packageInfoHelper,
                                    final PackageManager packageManager,
                                    final ApplicationDataWipeManager applicationDataWipeManager) {
        super(context, activityManager, packageInfoHelper, packageManager, applicationDataWipeManager);
        this.devicePackageManager = devicePackageManager;
        this.deviceAdmin = deviceAdmin;
    }


    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
        final String name = getApplicationName(packageInfo.applicationInfo);
        // The list is fetched again for every package. A package absent from it is reported as
        // uninstallable: for example, com.example.app missing from the list gives
        // uninstallationEnabled true.
        final boolean enabled = !devicePackageManager.getDisallowedUninstallPackageList(deviceAdmin).contains(packageInfo.packageName);
        // The name and running state come from the inherited helpers.
        return new ApplicationInfoBuilder<>(name, packageInfo)
                .running(isAppRunning(packageInfo.packageName))
                .uninstallationEnabled(enabled)
                .build();

    }
}

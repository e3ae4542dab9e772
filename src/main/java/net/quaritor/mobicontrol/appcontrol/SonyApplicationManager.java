/*
 * Builds ApplicationInfo for a package on Sony devices. The name and running state come from
 * BaseApplicationManager helpers. The enabled flag comes from whether the package is absent from
 * DevicePolicies application list 0, the same list SonyApplicationControlManager uses to block
 * launches.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.sonymobile.enterprise.DevicePolicies;

import net.quaritor.mobicontrol.admin.Admin;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SonyApplicationManager extends BaseApplicationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SonyApplicationManager.class);

    private final DevicePolicies devicePolicies;
    private final ComponentName deviceAdmin;

    @Inject
    public SonyApplicationManager(final Context context,
                                  final @Admin ComponentName admin,
                                  final DevicePolicies devicePolicies,
                                  final PackageInfoHelper packageInfoHelper,
                                  final PackageManager packageManager,
                                  final ApplicationDataWipeManager appDataWipeManager) {
        super(context, packageInfoHelper, packageManager, appDataWipeManager);
        this.devicePolicies = devicePolicies;
        this.deviceAdmin = admin;

    }

    @Override
    public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) throws ManagerGenericException {
        // Starts true, so a failing policy lookup leaves the app reported as enabled; the error is
        // only logged and building continues.
        boolean isEnabled = true;
        try {
            // Listed means launch-blocked, so a listed package yields enabled=false.
            isEnabled = !devicePolicies.isApplicationListed(deviceAdmin, packageInfo.packageName, 0);
        } catch (Throwable e) {
            LOGGER.error("Error checking application launch black list.", e);
        }
        final String appName = getApplicationName(packageInfo.applicationInfo);
        return new ApplicationInfoBuilder<>(appName, packageInfo)
                .running(isApplicationRunning(packageInfo.packageName))
                .enabled(isEnabled).build();
    }
}

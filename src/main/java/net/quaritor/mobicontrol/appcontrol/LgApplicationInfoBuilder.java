/*
 * Fills the running, launch, installation and uninstallation flags from an optional
 * LGMDMApplicationState, then builds an LgApplicationInfo instead of the base record.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

import com.lge.mdm.config.LGMDMApplicationState;

public class LgApplicationInfoBuilder extends ApplicationInfoBuilder {

    private final boolean isListedInManagedList;

    public LgApplicationInfoBuilder(String appName, PackageInfo packageInfo, LGMDMApplicationState applicationState,
                                    boolean listedInManagedList, boolean isRunning) {
        super(appName, packageInfo);

        this.isRunningFlag = isRunning;
        boolean isInstallationEnabled = true;
        if (applicationState != null) {
            // Only the value 2 counts as blocked for each of the three state fields. When
            // applicationState is null, launch and uninstallation keep the base builder's values
            // and installation counts as allowed.
            isLaunchEnabledFlag = applicationState.getEnable() != 2;
            isInstallationEnabled = applicationState.getAllowInstallation() != 2;
            isUninstallationEnabled = applicationState.getAllowUninstallation() != 2;
        }

        // A package is marked as listed when the caller says so or when any of the three flags is
        // blocked. For example, a false listedInManagedList with getAllowUninstallation() == 2
        // still yields true.
        isListedInManagedList = listedInManagedList || !isLaunchEnabledFlag || !isInstallationEnabled || !isUninstallationEnabled;
    }

    @Override
    public ApplicationInfo build() {
        return new LgApplicationInfo(applicationName, version, applicationSize,
                isRunningFlag, isLaunchEnabledFlag, isUninstallationEnabled,
                packageName, isSystemAppFlag, isListedInManagedList, applicationSource);
    }
}

/*
 * Builder for SamsungApplicationInfo that takes the launch, installation and uninstallation flags
 * at construction. On build, it marks the app as managed when any of them is disabled.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

public class SamsungApplicationInfoBuilder extends ApplicationInfoBuilder {

    private final boolean isInstallationEnabled;
    private boolean isManagedFlag;

    SamsungApplicationInfoBuilder(final String packageNameParam, final PackageInfo packageInfoParam, final boolean isLaunchEnabledFlagParam,
                                  final boolean isInstallationEnabledFlagParam,
                                  final boolean isUninstallationEnabledFlagParam) {
        super(packageNameParam, packageInfoParam);
        isLaunchEnabledFlag = isLaunchEnabledFlagParam;
        isInstallationEnabled = isInstallationEnabledFlagParam;
        isUninstallationEnabled = isUninstallationEnabledFlagParam;
    }

    /**
     * Example: launch enabled, installation disabled and uninstallation enabled gives managed
     * true. With all three enabled, the managed value set through managed(), or its default false,
     * is left as it is.
     */
    private void updateManagedInfo() {
        if (!isManagedFlag && (!isLaunchEnabledFlag || !isInstallationEnabled || !isUninstallationEnabled)) {
            isManagedFlag = true;
        }
    }

    @Override
    public ApplicationInfo build() {
        updateManagedInfo();

        return new SamsungApplicationInfo(applicationName, version, applicationSize, isRunningFlag, isLaunchEnabledFlag, isUninstallationEnabled, packageName,
                isSystemAppFlag, isManagedFlag, isInstallationEnabled, applicationSource);
    }

    /**
     * A false passed here is overridden at build time whenever any of the three flags is disabled.
     */
    public SamsungApplicationInfoBuilder managed(final boolean isManaged) {
        isManagedFlag = isManaged;
        return this;
    }
}

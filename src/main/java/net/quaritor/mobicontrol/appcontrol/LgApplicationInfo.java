package net.quaritor.mobicontrol.appcontrol;

/**
 * ApplicationInfo for LG devices, extending toString with install and uninstall fields.
 */
public class LgApplicationInfo extends ApplicationInfo {
    /**
     * Do not use the constructor directly, use @link ApplicationInfoBuilder to construct ApplicationInfo object.
     *
     * @param applicationName        application display name
     * @param version                application version
     * @param applicationSize        application size
     * @param isRunningFlag          true if the application is running, false overwise
     * @param isLaunchEnabledFlag    true if the application launch is enabled, false otherwise
     * @param isUninstallationEnabled true if the application can be uninstalled, false otherwise
     * @param packageName            package name
     * @param isSystemApp           true if the package belongs to the system
     * @param isListedInManagedList  true if the package is managed in the managed list, false otherwise
     * @param appSource             the source of the application
     */
    LgApplicationInfo(String applicationName,
                      String version,
                      long applicationSize,
                      boolean isRunningFlag,
                      boolean isLaunchEnabledFlag,
                      boolean isUninstallationEnabled,
                      String packageName,
                      boolean isSystemApp,
                      boolean isListedInManagedList,
                      String appSource) {
        super(applicationName, version, applicationSize,
                isRunningFlag, isLaunchEnabledFlag, isUninstallationEnabled,
                packageName, isSystemApp, isListedInManagedList, appSource);
    }

    @Override
    public String toString() {
        String base = super.toString();
        StringBuilder sb = new StringBuilder(base);
        // installationEnabled is always printed as true, whatever the builder computed. The
        // install and uninstall counters are printed as "not supported".
        sb.append(", installationEnabled=")
                .append(true)
                .append(", uninstallationEnabled=")
                .append(this.isUninstallationEnabled())
                .append(", numberOfTimesInstalled=")
                .append("not supported")
                .append(", numberOfTimesUninstalled=")
                .append("not supported")
                .append(", applicationSize=")
                .append(this.getApplicationSize())
                .append(']');

        return sb.toString();
    }
}

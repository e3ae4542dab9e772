/*
 * Application info value that adds an installation-enabled flag to the base ApplicationInfo fields
 * and folds that flag into equality, hashing and the text form.
 */
package net.quaritor.mobicontrol.appcontrol;

import java.util.Objects;

public final class SamsungApplicationInfo extends net.quaritor.mobicontrol.appcontrol.ApplicationInfo {

    private final boolean installationEnabled;

    /**
     * Every argument except installationEnabled goes straight to the base constructor in the same
     * order.
     */
    SamsungApplicationInfo(final String applicationName, final String version, final long applicationSize, final boolean isRunning,
                           final boolean isLaunchEnabled, final boolean isUninstallationEnabled, final String packageName, final boolean isSystemApp,
                           final boolean isManaged, final boolean installationEnabled, final String app_source) {
        super(applicationName, version, applicationSize, isRunning, isLaunchEnabled, isUninstallationEnabled, packageName, isSystemApp, isManaged, app_source);

        this.installationEnabled = installationEnabled;
    }

    private boolean isInstallationEnabled() {
        return installationEnabled;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean areEqual = false;
        if (this == obj) {
            areEqual = true;
        } else if (obj != null && SamsungApplicationInfo.class == obj.getClass()) {
            final SamsungApplicationInfo that = (SamsungApplicationInfo) obj;
            areEqual = (super.equals(obj)
                    && this.installationEnabled == that.installationEnabled);
        }

        return areEqual;
    }

    @Override
    public int hashCode() {
        // Mirrors equals, which checks super.equals and the flag, by combining the base hash with
        // the same flag.
        return Objects.hash(super.hashCode(), installationEnabled);
    }

    @Override
    public String toString() {
        // Appends to whatever the base toString produces, then closes the text with ']'.
        return new StringBuilder(super.toString())
                .append(", installationEnabled=").append(isInstallationEnabled())
                .append(", uninstallationEnabled=").append(isUninstallationEnabled())
                .append(", applicationSize=").append(getApplicationSize())
                .append(']').toString();
    }
}

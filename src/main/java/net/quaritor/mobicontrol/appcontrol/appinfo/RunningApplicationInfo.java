/*
 * Holds a running package's name, display label and resource usage, and serializes them as two
 * strings followed by the usage record.
 */
package net.quaritor.mobicontrol.appcontrol.appinfo;

import app.serial.SerialBuffer;

import java.io.IOException;

/**
 * Holds the basic information on running application.
 */

public class RunningApplicationInfo {

    private final String packageName;
    private final String appName;
    private final ApplicationResourcesUsageInfo resourcesUsageInfo;

    public RunningApplicationInfo(final String packageName, final String appName,
                                  final ApplicationResourcesUsageInfo resourcesUsageInfo) {
        this.packageName = packageName;
        this.appName = appName;
        this.resourcesUsageInfo = resourcesUsageInfo;
    }

    /**
     * Maps null to an empty string; any other value, an empty one included, passes through
     * unchanged.
     */
    private static String getSafeString(final String value) {
        return (value == null) ? "" : value;
    }

    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public ApplicationResourcesUsageInfo getResourcesUsageInfo() {
        return resourcesUsageInfo;
    }

    public SerialBuffer serialize(final SerialBuffer buffer) throws IOException {
        buffer.writeString(packageName);
        // The label goes through getSafeString because EnterpriseApplicationInfoManager sets it to
        // null for packages PackageManager does not know.
        buffer.writeString(getSafeString(appName));
        resourcesUsageInfo.serialize(buffer);
        return buffer;
    }
}

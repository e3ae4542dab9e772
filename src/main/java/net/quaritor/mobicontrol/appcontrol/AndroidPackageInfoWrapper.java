package net.quaritor.mobicontrol.appcontrol;

import android.content.pm.PackageInfo;

/**
 * A platform PackageInfo.
 */
public class AndroidPackageInfoWrapper implements PackageInfoWrapper {
    private final PackageInfo packageInfo;

    public AndroidPackageInfoWrapper(final PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    @Override
    public String getName() {
        return packageInfo.packageName;
    }

    @Override
    public String[] getRequestedPermissions() {
        return packageInfo.requestedPermissions;
    }
}

package net.quaritor.mobicontrol.appcontrol;

/**
 * The name and version of an installed package.
 */
public class AppPackageInfo {
    private final String packageName;
    private final String versionName;
    private final long versionCode;

    public AppPackageInfo(final String packageName, final String versionName, final long versionCode) {
        this.packageName = packageName;
        this.versionName = versionName;
        this.versionCode = versionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public long getVersionCode() {
        return versionCode;
    }
}

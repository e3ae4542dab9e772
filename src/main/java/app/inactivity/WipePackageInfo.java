/*
 * Immutable pair of a package string and an app name string, used as list entries in
 * TordaRiaPayload. Equality, hashing and printing cover both fields, and copy replaces either one.
 */
package app.inactivity;

import kotlin.jvm.internal.Intrinsics;

public final class WipePackageInfo {
    private final String pkg;
    private final String appName;

    /**
     * Both values may be null; nothing is checked.
     */
    public WipePackageInfo(String pkg, String appName) {
        this.pkg = pkg;
        this.appName = appName;
    }

    // Each set bit of mask keeps the current value of the matching field.
    public static WipePackageInfo copy$default(WipePackageInfo wipePackageInfo, String pkg, String appName, int mask, Object obj) {
        // Worked example: mask 2 keeps appName and takes pkg from the argument.
        if ((mask & 1) != 0) {
            pkg = wipePackageInfo.pkg;
        }
        if ((mask & 2) != 0) {
            appName = wipePackageInfo.appName;
        }
        return wipePackageInfo.copy(pkg, appName);
    }

    public final String getPkg() {
        return this.pkg;
    }

    public final String getAppName() {
        return this.appName;
    }

    /**
     * getPackage and getAppLabel return the same fields as getPkg and getAppName.
     */
    public final String getPackage() {
        return this.pkg;
    }

    public final String getAppLabel() {
        return this.appName;
    }

    public int hashCode() {
        String packageName = this.pkg;
        // Worked example: with pkg null the first term is 0, so the hash is just appName's hash,
        // or 0 if both are null.
        int result = (packageName == null ? 0 : packageName.hashCode()) * 31;
        String name = this.appName;
        return result + (name != null ? name.hashCode() : 0);
    }

    public String toString() {
        return "WipePackageInfo(pkg=" + this.pkg + ", appName=" + this.appName + ")";
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WipePackageInfo)) {
            return false;
        }
        WipePackageInfo wipePackageInfo = (WipePackageInfo) other;
        if (!Intrinsics.areEqual(this.pkg, wipePackageInfo.pkg) || !Intrinsics.areEqual(this.appName, wipePackageInfo.appName)) {
            return false;
        }
        return true;
    }

    public final WipePackageInfo copy(String pkg, String appName) {
        return new WipePackageInfo(pkg, appName);
    }
}

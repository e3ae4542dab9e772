/*
 * Immutable value holder that pairs an always-on VPN package name with a lockdown flag. Two
 * instances are equal when both fields match. withValues builds a new object instead of changing
 * this one, and the mask helper lets a caller keep any field from an existing instance. The
 * no-argument constructor gives an empty package name with lockdown off.
 */
package app.featurecontrol;

import kotlin.jvm.internal.Intrinsics;

public final class AlwaysOnVpnParams {
    private final String vpnPackage;
    private final boolean lockDownEnabled;

    public AlwaysOnVpnParams(String vpnPackage, boolean lockDownEnabled) {
        // Rejects a null package with an exception, so every instance holds a non-null name, which
        // hashCode relies on.
        Intrinsics.checkNotNullParameter(vpnPackage, "vpnPackage");
        this.vpnPackage = vpnPackage;
        this.lockDownEnabled = lockDownEnabled;
    }

    // Copies params, taking each field whose bit is set in mask from params instead of the arguments
    public static AlwaysOnVpnParams withValues$default(AlwaysOnVpnParams params, String vpnPackage, boolean lockDownEnabled, int mask, Object marker) {
        // Example: on params ("pkg.a", true), mask 2 with arguments ("pkg.b", false) keeps the
        // flag and yields ("pkg.b", true). Mask 0 takes both arguments, and mask 3 copies params
        // unchanged. The marker argument is not read.
        return params.withValues((mask & 1) != 0 ? params.vpnPackage : vpnPackage, (mask & 2) != 0 ? params.lockDownEnabled : lockDownEnabled);
    }

    public final String getVpnPackage() {
        return vpnPackage;
    }

    /**
     * Returns the same flag as isLockDownEnabled.
     */
    public final boolean isLockDownOrBlockConnectionsEnabled() {
        return lockDownEnabled;
    }


    public final AlwaysOnVpnParams withValues(String vpnPackage, boolean lockDownEnabled) {
        Intrinsics.checkNotNullParameter(vpnPackage, "vpnPackage");
        return new AlwaysOnVpnParams(vpnPackage, lockDownEnabled);
    }

    /**
     * Returns the same field as getVpnPackage.
     */
    public final String getPackageName() {
        return vpnPackage;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AlwaysOnVpnParams)) {
            return false;
        } else {
            AlwaysOnVpnParams params = (AlwaysOnVpnParams) other;
            if (!Intrinsics.areEqual(vpnPackage, params.vpnPackage)) {
                return false;
            } else {
                return this.lockDownEnabled == params.lockDownEnabled;
            }
        }
    }

    public final boolean isLockDownEnabled() {
        return lockDownEnabled;
    }

    public int hashCode() {
        int result = vpnPackage.hashCode();
        // Uses the same two fields as equals, so equal instances always hash alike.
        return result * 31 + Boolean.hashCode(lockDownEnabled);
    }

    public String toString() {
        return "AfwEnableAlwaysOnVpnParams(vpnPackage=" + vpnPackage + ", isLockDownOrBlockConnectionsEnabled=" + lockDownEnabled + ")";
    }

    public AlwaysOnVpnParams() {
        this("", false);
    }

}

/*
 * Builds a build fingerprint by joining three system properties with slashes.
 */
package jalrorel.status;

import app.util2.SystemProperties2;

public final class DeviceBuildInfo {
    private DeviceBuildInfo() {
    }

    public static String getBuildFingerprint() {
        final String pda = SystemProperties2.get("ro.build.PDA").or("");
        final String sw = SystemProperties2.get("ril.sw_ver").or("");
        final String cs = SystemProperties2.get("ril.official_cscver").or("");
        // The order is ro.build.PDA, then ril.official_cscver, then ril.sw_ver. A missing property
        // leaves its slot empty but keeps both slashes, so the result is never null.
        return pda + '/' + cs + '/' + sw;
    }
}

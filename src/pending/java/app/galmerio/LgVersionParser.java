package app.galmerio;

import text.AndroidPlusAppInfo;
import app.policy.DeviceModel2;

import com.google.common.base.Optional;

/**
 * Maps a dot-separated version string to a model band. Each upper bound is the next band's lower
 * bound, so a version equal to a shared bound goes to the first range that accepts it.
 */
class LgVersionParser {

    Optional<DeviceModel2> parseVersion(final String versionString) {
        final AndroidPlusAppInfo mdmVersion = AndroidPlusAppInfo.split(versionString, "\\.");

        if (mdmVersion.matchesRange(AndroidPlusAppInfo.versionOf(1),
                AndroidPlusAppInfo.versionOf(2))) {
            return Optional.of(DeviceModel2.LG_MDM1);
        }

        if (mdmVersion.matchesRange(AndroidPlusAppInfo.versionOf(2),
                AndroidPlusAppInfo.versionOf(2, 3))) {
            return Optional.of(DeviceModel2.LG_MDM2);
        }
        if (mdmVersion.matchesRange(AndroidPlusAppInfo.versionOf(2, 3),
                AndroidPlusAppInfo.versionOf(3, 1))) {
            return Optional.of(DeviceModel2.LG_MDM23);
        }
        if (mdmVersion.matchesRange(AndroidPlusAppInfo.versionOf(3, 1),
                AndroidPlusAppInfo.versionOf(6, 2, 1))) {
            return Optional.of(DeviceModel2.LG_MDM31);
        }
        if (mdmVersion.atLeast(AndroidPlusAppInfo.versionOf(6, 2, 1))) {
            return Optional.of(DeviceModel2.LG_MDM621);
        }

        // Strings that match no range give absent, and each caller picks its own fallback.
        return Optional.absent();
    }
}

/*
 * Maps a dotted LG version string to an LG device model by testing ascending version ranges. The
 * first range that accepts the version wins, and a version below 1 matches nothing and gives
 * absent.
 */
package app.galmerio;

import app.version.SyveTroAppInfo;
import app.policy.DeviceModel2;

import com.google.common.base.Optional;

class LgVersionParser {

    Optional<DeviceModel2> parseVersion(final String versionString) {
        // The second argument is the regular expression for a literal dot, so "6.2.1" is read as
        // components 6, 2 and 1.
        final SyveTroAppInfo mdmVersion = SyveTroAppInfo.parse(versionString, "\\.");

        // Adjacent ranges share their endpoints, so a boundary value such as 2.3 lands in
        // whichever range matchesRange accepts first in this order. For example, 1.5 gives LG_MDM1
        // and 4.0 gives LG_MDM31.
        if (mdmVersion.matchesRange(SyveTroAppInfo.of(1),
                SyveTroAppInfo.of(2))) {
            return Optional.of(DeviceModel2.LG_MDM1);
        }

        if (mdmVersion.matchesRange(SyveTroAppInfo.of(2),
                SyveTroAppInfo.of(2, 3))) {
            return Optional.of(DeviceModel2.LG_MDM2);
        }
        if (mdmVersion.matchesRange(SyveTroAppInfo.of(2, 3),
                SyveTroAppInfo.of(3, 1))) {
            return Optional.of(DeviceModel2.LG_MDM23);
        }
        if (mdmVersion.matchesRange(SyveTroAppInfo.of(3, 1),
                SyveTroAppInfo.of(6, 2, 1))) {
            return Optional.of(DeviceModel2.LG_MDM31);
        }
        // This check is open-ended: 6.2.1, 7.0 or anything higher gives LG_MDM621.
        if (mdmVersion.isAtLeast(SyveTroAppInfo.of(6, 2, 1))) {
            return Optional.of(DeviceModel2.LG_MDM621);
        }

        return Optional.absent();
    }
}

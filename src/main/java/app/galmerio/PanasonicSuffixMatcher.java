/*
 * Maps a dot-separated jar version string to PANASONIC_MDM1 when the parsed version matches
 * version 1, and returns absent for any other version so the caller can choose a fallback.
 */
package app.galmerio;

import com.google.common.base.Optional;

import app.policy.DeviceModel2;
import app.version.SyveTroAppInfo;

public class PanasonicSuffixMatcher {
    Optional<DeviceModel2> matchesSuffix(final String jarVersion) {
        SyveTroAppInfo version = SyveTroAppInfo.parse(jarVersion, "\\.");
        if (version.matches(SyveTroAppInfo.of(1))) {
            return Optional.of(DeviceModel2.PANASONIC_MDM1);
        }
        return Optional.absent();
    }
}

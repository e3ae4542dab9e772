package app.remotecontrol;

import com.google.common.base.Optional;

import app.setup.DsVersionParser;

/**
 * Tells whether a deployment server version lies in the range of servers older than 15.1.1, the
 * first server version that the agent's remote control on managed devices works with (see
 * ZebraRcSupport). On such a server the agent picks no remote-control API and the Android
 * Enterprise agent detection stays off.
 */
public final class VersionRangeChecker {
    private static final int[] RANGE_END = {15, 1, 1};

    private VersionRangeChecker() {
    }

    public static boolean isVersionSupported(String serverVersion) {
        Optional<Integer[]> parsed = DsVersionParser.parseVersion(serverVersion);
        if (!parsed.isPresent()) {
            return false;
        }
        Integer[] version = parsed.get();
        for (int i = 0; i < RANGE_END.length; i++) {
            int part = version[i] == null ? 0 : version[i];
            if (part != RANGE_END[i]) {
                return part < RANGE_END[i];
            }
        }
        return false;
    }
}

/*
 * Turns a dotted version string into a three-slot Integer array of major, minor and patch, and
 * returns absent instead of throwing for null, empty or unparsable input.
 */
package app.setup;

import com.google.common.base.Optional;

import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DsVersionParser {
    private static final int VERSION_PARTS_COUNT = 3; // major, minor, patch

    public static final DsVersionParser INSTANCE = new DsVersionParser();
    private static final Logger LOG = LoggerFactory.getLogger(DsVersionParser.class);

    private DsVersionParser() {
    }

    public static Optional<Integer[]> parseVersion(String dsVersion) {
        if (!StringUtils.isNullOrEmpty(dsVersion)) {
            try {
                Collection<String> versionsString = INSTANCE.splitVersion(dsVersion);
                List<Integer> versionParts = new ArrayList<>(versionsString.size());

                for (String versionString : versionsString) {
                    versionParts.add(Integer.parseInt(versionString));
                }
                // missing parts are padded with null, extra parts are cut off
                return Optional.of(Arrays.copyOf(versionParts.toArray(new Integer[0]), VERSION_PARTS_COUNT));
            } catch (Exception e) {
                // Integer.parseInt throws NumberFormatException for an empty or non-numeric part,
                // so such input is logged here and falls through to absent.
                LOG.error("server version is not valid", e);
            }
        }

        return Optional.absent();
    }

    private Collection<String> splitVersion(String currentVersion) {
        // keeps empty parts, so that malformed versions fail to parse
        return Arrays.asList(currentVersion.split("\\.", -1));
    }
}

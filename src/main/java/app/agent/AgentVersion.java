/*
 * Holds an agent version and renders it as a packed int code and as display text. The minor
 * version is stored as one number, whose tens and units become the minor and patch parts of the
 * text.
 */
package app.agent;

import com.google.common.base.Optional;

public class AgentVersion {

    private static final short MINOR_SHIFT = 16;
    private static final short MAJOR_SHIFT = 24;
    private static final int SHORT_MASK = 0xFFFF;
    private static final int BYTE_MASK = 0xFF;
    private static final int MAJOR_MODULUS = 1000;

    private final int buildCode;
    private final int buildNumber;

    private final int majorVersion;
    private final int minorVersion;

    private final Optional<String> suffix;

    public AgentVersion(int buildCode,
                        int buildNumber,
                        int majorVersion,
                        int minorVersion,
                        Optional<String> suffix) {
        this.buildCode = buildCode;
        this.buildNumber = buildNumber;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.suffix = suffix;
    }

    public AgentVersion(int buildNumber, int majorVersion, int minorVersion, Optional<String> suffix) {
        // In this form the build code is the same as the build number.
        this(buildNumber, buildNumber, majorVersion, minorVersion, suffix);
    }

    // Short major version in the top byte, minor version in the next byte, build code in the low 16 bits
    public int toCode() {
        // Example: major 2026, minor 10 and build code 1250 give 26<<24 | 10<<16 | 1250 =
        // 436864226. The top byte keeps only the low eight bits of the shifted short major.
        return (getShortMajorVersion() << MAJOR_SHIFT) | ((minorVersion & BYTE_MASK) << MINOR_SHIFT) | (buildCode & SHORT_MASK);
    }

    public int getBuildCode() {
        return buildCode;
    }

    public String getDisplayVersion() {
        // Minor 10 shows as 1.0 and 23 as 2.3, while zero or a negative value gives 0.0. A major
        // of 2026 with minor 10 yields "2026.1.0 Build 1250".
        int minor = (minorVersion > 0) ? minorVersion / 10 : 0;
        int patch = (minorVersion > 0) ? minorVersion % 10 : 0;

        return String.format("%d.%d.%d Build %d", majorVersion, minor, patch, buildNumber);
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getShortMajorVersion() {
        return majorVersion % MAJOR_MODULUS;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public String getFullVersion() {
        // An absent suffix still leaves the separating space at the end.
        return String.format("%s %s", getDisplayVersion(), suffix.or(""));
    }

    @Override
    public String toString() {
        return "AgentVersion{" +
                "buildNumber=" + buildNumber +
                ", majorVersion=" + majorVersion +
                ", minorVersion=" + minorVersion +
                '}';
    }
}

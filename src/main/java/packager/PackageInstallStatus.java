/*
 * Install outcome codes, each pairing a protocol error code with a one-letter snapshot value; only
 * OK and OK_NEEDS_RESTART carry code 0 and "I", so only they count as successful.
 */
package packager;

public enum PackageInstallStatus {
    UNKNOWN(5, "D"),
    PENDING_INSTALL(5, "D"),
    OK(0, "I"),
    OK_NEEDS_RESTART(0, "I"),
    FILE_NOT_FOUND(5, "D"),
    FILE_FAILED(5, "D"),
    OUT_OF_STORAGE(5, "D"),
    INCOMPATIBILITY(9, "D"),
    ABORTED(13, "D"),
    TERMINATED(13, "D"),
    INVALID_PACKAGE(10, "D"),
    DEFFERED(99, "D"),
    APP_VERSION_DOWNGRADE(10, "D"),
    APK_FORMAT_NOT_CORRECT(10, "D"),

    ;

    private final int protocolErrorCode;
    private final String snapshotValue;

    PackageInstallStatus(final int protocolErrorCode, String snapshotValue) {
        this.protocolErrorCode = protocolErrorCode;
        this.snapshotValue = snapshotValue;
    }

    /**
     * Returns matching enum or default one
     * @param statusCode code of desired enum
     * @param defaultValue default enum value
     * @return result
     */
    public static PackageInstallStatus fromInt(int statusCode, PackageInstallStatus defaultValue) {
        // Scans in declaration order and returns the first code match, so 0 gives OK, 5 gives
        // UNKNOWN, 13 gives ABORTED and 10 gives INVALID_PACKAGE; 7 matches nothing and yields the
        // default.
        for (PackageInstallStatus candidate : PackageInstallStatus.values()) {
            if (candidate.getProtocolErrorCode() == statusCode) {
                return candidate;
            }
        }

        return defaultValue;
    }

    public int getProtocolErrorCode() {
        return protocolErrorCode;
    }

    public String getSnapshotValue() {
        return snapshotValue;
    }

    public boolean isSuccessful() {
        return getProtocolErrorCode() == 0;
    }

}

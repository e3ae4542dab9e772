package net.quaritor.mobicontrol.services.profile.data;

/**
 * Enumeration class to specify the device profile status.
 */
public enum ProfileStatus {

    /**
     * Unknown.
     */
    UNKNOWN("Unknown"),

    /**
     * Installation is pending.
     */
    INSTALL_PENDING("InstallPending"),

    /**
     * Installation failed.
     */
    INSTALL_FAILED("InstallFailed"),

    /**
     * Installed.
     */
    INSTALLED("Installed"),

    /**
     * Installed partially.
     */
    INSTALLED_PARTIALLY("InstalledPartially"),

    /**
     * Removal is pending.
     */
    REMOVAL_PENDING("RemovalPending"),

    /**
     * Removal failed.
     */
    REMOVAL_FAILED("RemovalFailed"),

    /**
     * Not installed.
     */
    NOT_INSTALLED("NotInstalled"),

    /**
     * Administratively Removed.
     */
    ADMINISTRATIVELY_REMOVED("AdministrativelyRemoved"),

    /**
     * The Installation is disabled.
     */
    INSTALLATION_DISABLED("InstallationDisabled"),
    
    /**
     * Deployment of the installation profile is STOPPED.
     */
    INSTALLATION_DEPLOYMENT_STOPPED("InstallationDeploymentStopped");

    /**
     * This is the exact wire text. ProfileStatus fields are Serializable, and Java serialization
     * writes enum constants by name, so renaming a constant breaks stored objects.
     */
    private final String value;

    /**
     * Parameterized constructor.
     * @param v the constant value.
     */
    ProfileStatus(final String v) {
        value = v;
    }

    /**
     * Enum method to provide ProfileStatus from string representation.
     * @param v the string representation.
     * @return the ProfileStatus.
     */
    public static ProfileStatus fromValue(final String v) {
        // Null skips the scan and throws IllegalArgumentException with message "null".
        if (v != null) {
            for (ProfileStatus c : ProfileStatus.values()) {
                // The match is exact and case-sensitive; unmatched text does not fall back to
                // UNKNOWN.
                if (c.value.equals(v)) {
                    return c;
                }
            }
        }
        // Any unrecognised status throws, including ones a newer server might send.
        throw new IllegalArgumentException(v);
    }

    public String value() {
        return value;
    }
}

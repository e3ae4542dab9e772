package net.quaritor.mobicontrol.services.profile.data;

/**
 * Enumeration class to specify the device package custom status.
 */
public enum DevicePackageStatus {

    /**
     * Another version of the package is already installed.
     */
    ANOTHER_VERSION_ALREADY_INSTALLED("AnotherVersionAlreadyInstalled"),

    /**
     * Circular Dependency.
     */
    CIRCULAR_DEPENDENCY("CircularDependency"),

    /**
     * Not supported on platform.
     */
    NOT_SUPPORTED("NotSupported"),

    /**
     * Prescript instructs to abort the installation.
     */
    PRESCRIPT_ABORT("PrescriptAbort"),

    /**
     * Missing dependency.
     */
    MISSING_DEPENDENCY("MissingDependency"),

    /**
     * Aborted by the user to install.
     */
    USER_ABORTED("UserAborted"),

    /**
     * Invalid package.
     */
    INVALID_PACKAGE("InvalidPackage"),

    /**
     * Incompatible platform.
     */
    INCOMPATIBLE_PLATFORM("IncompatiblePlatform"),

    /**
     * Insufficient free space.
     */
    INSUFFICIENT_FREE_SPACE("InsufficientFreeSpace"),

    /**
     * Duplicated package.
     */
    DUPLICATED_PACKAGE("DuplicatedPackage"),

    /**
     * Lower version of the package is already installed.
     */
    LOWER_VERSION("LowerVersion"),

    /**
     * File IO exception.
     */
    FILE_IO("FileIO"),

    /**
     * Cannot create package file.
     */
    CREATE_FILE("CreateFile"),

    /**
     * Cannot find the package file.
     */
    PACKAGE_FILE_NOT_FOUND("PackageFileNotFound"),

    /**
     * Communication error.
     */
    COMMUNICATION_ERROR("CommunicationError"),

    /**
     * Failed to install.
     */
    FAILED_TO_INSTALL("FailedToInstall"),

    /**
     * Installed.
     */
    INSTALLED("Installed"),

    /**
     * Pending Install.
     */
    PENDING_INSTALL("PendingInstall"),

    /**
     * Force Install.
     */
    FORCE_INSTALL("ForceInstall"),

    /**
     * Downloaded.
     */
    DOWNLOADED("Downloaded"),

    /**
     * Uninstalled.
     */
    UNINSTALLED("Uninstalled"),

    /**
     * Pending Uninstalled.
     */
    PENDING_UNINSTALL("PendingUninstall"),

    /**
     * Deployment Stopped.
     */
    DEPLOYMENT_STOPPED("DeploymentStopped");

    /**
     * This is the exact wire text. DevicePackage stores this enum, and Java serialization writes
     * enum constants by name, so renaming a constant breaks stored objects even if the text stays.
     */
    private final String val;

    /**
     * Parameterized Constructor.
     * @param v the status value.
     */
    DevicePackageStatus(final String v) {
        val = v;
    }

    /**
     * Util method to produce Status from String value.
     * @param v the String value of the status.
     * @return the package status defined.
     */
    public static DevicePackageStatus fromValue(final String v) {
        // Null skips the scan and throws IllegalArgumentException with message "null".
        if (v != null) {
            for (DevicePackageStatus c: DevicePackageStatus.values()) {
                // The match is exact and case-sensitive, so "installed" does not match INSTALLED.
                if (c.val.equals(v)) {
                    return c;
                }
            }
        }
        // Unknown status text throws; there is no fallback constant.
        throw new IllegalArgumentException(v);
    }

    /**
     * Use this, not name(), for the wire form.
     */
    public String value() {
        return val;
    }
}

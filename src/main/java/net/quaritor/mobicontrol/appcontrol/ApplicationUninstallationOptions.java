package net.quaritor.mobicontrol.appcontrol;

/**
 * Uninstallation options, as bit flags, with conversion to package manager delete flags.
 */
public final class ApplicationUninstallationOptions {
    private ApplicationUninstallationOptions() {
    }

    public static final int NO_OPTIONS = 0; // not an option really

    /**
     * Keep the application data on uninstall.
     */
    public static final int DELETE_KEEP_DATA = 1;

    /**
     * Force the uninstall.
     */
    public static final int FORCE_UNINSTALL = 0b10;

    /**
     * Only DELETE_KEEP_DATA is mapped; FORCE_UNINSTALL and any other bits are dropped. For
     * example, options 3 (both flags) gives 1, and options 2 gives 0.
     */
    static int convertApplicationUninstallationOptionsToPackageManagerFlags(final int options) {
        int result = 0;
        if (hasDeleteKeepData(options)) {
            // PackageManager delete flag for keeping data
            result |= 1;
        }
        return result;
    };

    /**
     * Flags combine by OR, so adding one twice changes nothing. For example,
     * addForceUninstallOption(addDeleteKeepData(NO_OPTIONS)) is 3.
     */
    public static int addDeleteKeepData(final int options) {
        return options | DELETE_KEEP_DATA;
    }

    public static int addForceUninstallOption(final int options) {
        return options | FORCE_UNINSTALL;
    }

    public static boolean hasDeleteKeepData(final int options) {
        return ((options & DELETE_KEEP_DATA) == DELETE_KEEP_DATA);
    }

    public static boolean hasForceUninstallOption(final int options) {
        return ((options & FORCE_UNINSTALL) == FORCE_UNINSTALL);
    }
}

/*
 * Compares the device version stored in ConnectionSettings with a fixed minimum, both handled
 * through SyveTroAppInfo.FORMAT.
 */
package contentlibrary;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings;

import app.version.SyveTroAppInfo;

/**
 * Checks whether the connected DS version supports the Content Library feature.
 */
public final class ContentLibraryVersionChecker {

    private static final int REQUIRED_DS_VERSION = 2025; // minimum DS version with Content Library support

    public static final Companion COMPANION = new Companion();

    private final ConnectionSettings connectionSettings;

    @Inject
    public ContentLibraryVersionChecker(ConnectionSettings connectionSettings) {
        this.connectionSettings = connectionSettings;
    }

    /**
     * Parses the stored version string split on dots, converts the integer minimum with
     * format.toVersion, and returns true when the parsed version is at least that minimum.
     */
    public boolean isSupportedVersion() {
        SyveTroAppInfo.VersionFormat format = SyveTroAppInfo.FORMAT;
        String dsVersion = connectionSettings.getDeviceVersion();
        return format.parse(dsVersion, "\\.").isAtLeast(format.toVersion(REQUIRED_DS_VERSION));
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

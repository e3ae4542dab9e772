/*
 * Lifecycle states of a catalog app install, in which only INSTALLED reports itself as installed.
 */
package app.catalog;

public enum AppInstallState {
    DOWNLOAD_FAILED,
    DOWNLOADING,
    NOT_INSTALLED,
    INSTALL_FAILED,
    INSTALLED,
    INSTALLING,
    PENDING_INSTALL;

    public final boolean isAppInstalled() {
        if (this == INSTALLED) {
            return true;
        }
        return false;
    }
}

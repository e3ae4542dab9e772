package app.pcg;

import packager.PackageInstallStatus;

/**
 * Callback that handles a package install status.
 *
 */
public interface PackageCallback {
    public void handle(PackageInstallStatus status);
}

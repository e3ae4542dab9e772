package app.util2;

import app.errors.InvalidPackageException;

/**
 * Package queries by name. PackageHelper answers them through the Android package manager.
 */
public interface PackageInspector {

    boolean isInstalled(String packageName);

    String getVersionName(String packageName) throws InvalidPackageException;

    String getInstallerPackageName2(String packageName);
}

package app.util2;

import app.errors.InvalidPackageException;

import com.google.inject.ImplementedBy;

/**
 * Package queries by name. PackageHelper answers them through the Android package manager; it is
 * the binding until a platform module binds another.
 */
@ImplementedBy(PackageHelper.class)
public interface PackageInspector {

    boolean isInstalled(String packageName);

    String getVersionName(String packageName) throws InvalidPackageException;

    String getInstallerPackageName2(String packageName);

    /**
     * Same as {@link #getInstallerPackageName2(String)}.
     */
    default String getInstallerPackageName(String packageName) {
        return getInstallerPackageName2(packageName);
    }
}

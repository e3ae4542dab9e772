package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * The installed packages, each read with the package manager's flags. AndroidPackageInfoHelper is
 * the binding until a platform module binds another.
 */
@ImplementedBy(AndroidPackageInfoHelper.class)
public interface PackageInfoHelper {

    List<PackageInfoWrapper> getInstalledPackages();

    List<PackageInfoWrapper> getInstalledPackages(int flags);
}

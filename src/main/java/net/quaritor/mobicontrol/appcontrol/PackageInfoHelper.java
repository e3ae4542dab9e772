package net.quaritor.mobicontrol.appcontrol;

import java.util.List;

/**
 * The installed packages, each read with the package manager's flags.
 */
public interface PackageInfoHelper {

    List<PackageInfoWrapper> getInstalledPackages();

    List<PackageInfoWrapper> getInstalledPackages(int flags);
}

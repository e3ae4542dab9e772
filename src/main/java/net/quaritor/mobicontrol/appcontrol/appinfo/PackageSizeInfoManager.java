package net.quaritor.mobicontrol.appcontrol.appinfo;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Reads the storage an installed package uses.
 */
public interface PackageSizeInfoManager {

    ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException;
}

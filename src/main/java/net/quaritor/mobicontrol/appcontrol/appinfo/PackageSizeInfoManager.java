package net.quaritor.mobicontrol.appcontrol.appinfo;

import com.google.inject.ProvidedBy;

import net.quaritor.mobicontrol.appcontrol.ActivityManagerException;

/**
 * Reads the storage an installed package uses.
 */
@ProvidedBy(PackageSizeInfoManagerProvider.class)
public interface PackageSizeInfoManager {

    ApplicationSizeInfo getPackageInfo(String packageName) throws ActivityManagerException;
}

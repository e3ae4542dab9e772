package net.quaritor.mobicontrol.appcontrol;

import com.google.common.collect.ImmutableCollection;

import java.util.List;
import java.util.Set;

/**
 * The package manager as the agent asks it: installed packages, APK archives and launchers.
 */
public interface PackageManagerHelper {

    int compareApkVersionToInstalledVersion(String apkFilePath);

    String getAgentPackageName();

    List<String> getDialerApps();

    List<Integer> getInstalledApplicationsUidList();

    Set<String> getLaunchableActivities(String packageName);

    List<String> getLaunchableApps() throws ManagerGenericException;

    ImmutableCollection<String> getNonSotiLaunchers() throws ManagerGenericException;

    String getPackageApplicationLabel(String packageName);

    String getPackageArchivePackageName(String apkFilePath);

    long getPackageArchiveVersionCode(String archivePath);

    AppPackageInfo getPackageInfo(String packageName);

    String getPackageName();

    long getPackageVersionCode(String packageName);

    String getPackageVersionName(String packageName);

    String[] getPackagesForUid(int uid);

    boolean isPackageArchive(String packagePath);

    void startPackageWithName(String packageName) throws ManagerGenericException;
}

/*
 * Builds application records from Samsung Knox ApplicationPolicy flags and marks each package as
 * managed or not using a cached set of managed package names. The set is loaded in the constructor
 * and reloaded at the start of getApplicationInfo and getApplicationsInfo, before those calls pass
 * to the base class. createApplicationInfo reads that cached set together with live policy queries
 * for each package. Checking whether an app is running also goes through the policy, and its
 * runtime failures become ManagerGenericException.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.samsung.android.knox.application.ApplicationPolicy;

import app.util2.PackageInspector;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SamsungApplicationManager extends BaseApplicationManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(SamsungApplicationManager.class);

    private final ApplicationPolicy applicationPolicy;

    private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

    private final PackageInspector packageInfoRetriever;

    /**
     * Package names counted as managed. This code replaces the whole set on each reload and never
     * edits it in place.
     */
    private Set<String> managedInstalledSet;

    @Inject
    public SamsungApplicationManager(Context context,
                                     ApplicationPolicy applicationPolicy,
                                     ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                     PackageInfoHelper packageInfoHelper,
                                     PackageManager packageManager,
                                     ApplicationDataWipeManager applicationDataWipeManager, PackageInspector packageInfoRetriever) {
        super(context, packageInfoHelper, packageManager, applicationDataWipeManager);
        this.applicationPolicy = applicationPolicy;
        this.applicationInstallationInfoManager = applicationInstallationInfoManager;
        this.packageInfoRetriever = packageInfoRetriever;
        // Loading the set here means createApplicationInfo never sees a null field.
        // getManagedInstalledSet is final, so this call from the constructor cannot reach a
        // subclass override.
        managedInstalledSet = getManagedInstalledSet();
    }

    @Override
    protected ApplicationInfo createApplicationInfo(PackageInfo packageInfo) {
        // Reads the cached set, which is only as fresh as the last reload in the constructor,
        // getApplicationInfo or getApplicationsInfo.
        boolean managed = managedInstalledSet.contains(packageInfo.packageName);
        String appName = getApplicationName(packageInfo.applicationInfo);
        // Three separate policy queries are made for each package: whether installation is
        // allowed, whether the app is enabled, and whether uninstallation is allowed.
        boolean installationAllowed = applicationPolicy.getApplicationInstallationEnabled(packageInfo.packageName);
        boolean enabled = applicationPolicy.getApplicationStateEnabled(packageInfo.packageName);
        boolean removable = applicationPolicy.getApplicationUninstallationEnabled(packageInfo.packageName);
        return new SamsungApplicationInfoBuilder(appName, packageInfo, enabled, installationAllowed, removable)
                .managed(managed)
                .running(isAppRunning(packageInfo.packageName))
                .applicationSource(packageInfoRetriever.getInstallerPackageName(packageInfo.packageName))
                .build();
    }

    @Override
    public ApplicationInfo getApplicationInfo(String packageName) throws ManagerGenericException {
        // The reload runs before delegating, so a package recorded as managed since the last read
        // is flagged correctly.
        updateManagedInstalledSet();
        return super.getApplicationInfo(packageName);
    }

    protected ApplicationPolicy getApplicationPolicy() {
        return applicationPolicy;
    }

    @Override
    public List<ApplicationInfo> getApplicationsInfo() throws ManagerGenericException {
        updateManagedInstalledSet();
        return super.getApplicationsInfo();
    }

    /**
     * Copies the list into a HashSet for constant-time lookups, and duplicate names collapse into
     * one entry. If the list cannot be read, the failure is logged and an empty set is returned,
     * so every package reads as unmanaged instead of the caller failing.
     */
    public final Set<String> getManagedInstalledSet() {
        try {
            return new HashSet<>(applicationInstallationInfoManager.getManagedInstalledList());
        }
        catch (ManagerGenericException e) {
            LOGGER.warn("Could not check if applications are managed", e);
        }

        return new HashSet<>();
    }

    @Override
    public boolean isApplicationRunning(String packageName) throws ManagerGenericException {
        // A RuntimeException from the policy is wrapped with the package name in the checked
        // ManagerGenericException.
        try {
           return getApplicationPolicy().isApplicationRunning(packageName);
        } catch (RuntimeException exception) {
            throw new ManagerGenericException("Could not check if application is running: " + packageName, exception);
        }
    }

    protected void updateManagedInstalledSet() {
        managedInstalledSet = getManagedInstalledSet();
    }
}

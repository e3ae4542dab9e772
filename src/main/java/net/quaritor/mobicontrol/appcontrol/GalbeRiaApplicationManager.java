/*
 * Builds an ApplicationInfo for one installed package. It combines five inputs: whether the
 * installation info manager lists the package as managed, the display name from the base class,
 * the package's MDM state from LgApplicationStateAdapter, whether the app is running, and its
 * installer package from PackageInspector. LgApplicationInfoBuilder assembles the result.
 */
package net.quaritor.mobicontrol.appcontrol;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lge.mdm.config.LGMDMApplicationState;

import app.util2.PackageInspector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class GalbeRiaApplicationManager extends BaseApplicationManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(GalbeRiaApplicationManager.class);
  private final ApplicationInstallationInfoManager applicationInstallationInfoManager;
  private final LgApplicationStateAdapter stateAdapter;
  private final PackageInspector packageInspector;

  @Inject
  public GalbeRiaApplicationManager(final Context context, final LgApplicationStateAdapter stateAdapter,
                                 final ApplicationInstallationInfoManager applicationInstallationInfoManager,
                                 final PackageInfoHelper packageInfoHelper, final PackageManager packageManager,
                                 final ApplicationDataWipeManager applicationDataWipeManager,
                                 final PackageInspector packageInspector) {
    super(context, packageInfoHelper, packageManager, applicationDataWipeManager);
    this.applicationInstallationInfoManager = applicationInstallationInfoManager;
    this.stateAdapter = stateAdapter;
    this.packageInspector = packageInspector;
  }

  @Override
  public ApplicationInfo createApplicationInfo(final PackageInfo packageInfo) {
    // Defaults to unmanaged. If the managed list cannot be read, the info is still built with
    // managed false and a warning is logged.
    boolean managed = false;
    try {
      // The managed list is fetched again on every call, so building info for every installed
      // package re-reads it once per package.
      managed = applicationInstallationInfoManager.getManagedInstalledList().contains(packageInfo.packageName);
    } catch (final ManagerGenericException e) {
      LOGGER.warn("Could not check if application is managed", e);
    }

    final String appName = getApplicationName(packageInfo.applicationInfo);
    // Never absent here: when the adapter finds no stored state, it returns a new one with enable
    // and both allow flags set to 0.
    final LGMDMApplicationState state = stateAdapter.findOrCreateStateByPackageName(packageInfo.packageName);
    return new LgApplicationInfoBuilder(appName, packageInfo, state, managed,
            isAppRunning(packageInfo.packageName))
            .applicationSource(packageInspector.getInstallerPackageName2(packageInfo.packageName))
            .build();
  }

}

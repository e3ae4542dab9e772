/*
 * Wraps the installation info manager for queries about installed and managed packages. Guice
 * injects one shared instance per injector. getManagedInstalledList logs any exception from the
 * manager and rethrows it as ApplicationServiceException.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class ApplicationInstallationInfoService {
  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInstallationInfoService.class);
  private final ApplicationInstallationInfoManager applicationInstallationInfoManager;

  @Inject
  public ApplicationInstallationInfoService(final ApplicationInstallationInfoManager applicationInstallationInfoManager) {
    this.applicationInstallationInfoManager = applicationInstallationInfoManager;
  }

  /**
   * Passes the new version first and the installed version name second. The sign of the result
   * follows PackageUpgradeHelper.compareVersions for that argument order.
   */
  public int compareVersions(String packageName, String newVersion) {
    return PackageUpgradeHelper.compareVersions(newVersion, applicationInstallationInfoManager.getApplicationVersionName(packageName));
  }

  public List<String> getManagedInstalledList() throws ApplicationServiceException {
    try {
      return applicationInstallationInfoManager.getManagedInstalledList();
    } catch (final Exception e) {
      LOGGER.error("Failed to get managed installed list", e);
      throw new ApplicationServiceException("Failed to get managed installed list", e);
    }
  }

  public boolean isApplicationInstalled(final String packageName) {
    return applicationInstallationInfoManager.isApplicationInstalled(packageName);
  }

  /**
   * Adds the package to the managed list before committing, so the commit includes the addition.
   */
  public void refreshManagedApplicationStatus(final String packageName) throws ManagerGenericException {
    applicationInstallationInfoManager.addToManagedInstalledList(packageName);
    applicationInstallationInfoManager.commitManagedInstalledList();
  }
}

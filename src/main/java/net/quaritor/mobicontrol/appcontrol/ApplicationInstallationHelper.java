/*
 * Starts a non-blocking install or update of a package archive, and lets callers abandon one.
 * installOrUpdateApplicationAsync reads the package name from the archive and applies file
 * permissions on the archive path. It then updates when that package is already installed, and
 * otherwise does a fresh install to internal memory. The outcome arrives through the listener.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import java.io.IOException;

import app.storage2.FilePermissionsApi;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationInstallationHelper {

  private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationInstallationHelper.class);

  private final FilePermissionsApi filePermissionsManager;
  private final ApplicationInstallationService applicationInstallationService;
  private final PackageManagerHelper packageManagerHelper;

  @Inject
  ApplicationInstallationHelper(FilePermissionsApi filePermissionsManager,
                                ApplicationInstallationService applicationInstallationService,
                                PackageManagerHelper packageManagerHelper) {
    this.filePermissionsManager = filePermissionsManager;
    this.applicationInstallationService = applicationInstallationService;
    this.packageManagerHelper = packageManagerHelper;
  }


  public void abandonAsyncInstallation(String packageFileName, ApplicationInstallationListener listener) {
    applicationInstallationService.abandonAsyncInstallation(packageFileName, listener);
  }

  public boolean installOrUpdateApplicationAsync(String apkFilePath, ApplicationInstallationListener listener) {

    LOGGER.debug("apkFilePath: {}", apkFilePath);
    String targetPackageName = packageManagerHelper.getPackageArchivePackageName(apkFilePath);
    // Returns false only when the package name cannot be read from the archive; no permission or
    // install step is attempted in that case.
    if (targetPackageName == null) {
      LOGGER.debug("failed to parse target apk: {}", apkFilePath);
      return false;
    }
    // A permission failure is only logged, and the install or update is still attempted.
    try {
      filePermissionsManager.applyPermissionsRecursively(apkFilePath);
    } catch (IOException e) {
      LOGGER.debug("failed to grant appropriate file permissions for package installation: {}", apkFilePath, e);
    }
    try {
      if (applicationInstallationService.isApplicationInstalled(targetPackageName)) {
        LOGGER.debug("updating application...");
        applicationInstallationService.updateApplicationAsync(apkFilePath, listener);
      } else {
        LOGGER.debug("installing application...");
        applicationInstallationService.installApplicationAsync(apkFilePath, StorageType.INTERNAL_MEMORY, listener);
      }
    } catch (ApplicationServiceException e) {
      LOGGER.debug("failed update/install application: {}", apkFilePath, e);
    }
    // True means the request was made, not that the service accepted it: service exceptions above
    // are only logged.
    return true;
  }
}

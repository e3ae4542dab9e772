package net.quaritor.mobicontrol.appcontrol;

/**
 * Manager for installing APKs on the device.
 */
public interface ApplicationInstallationManager {

  /**
   * Installs an APK.
   *
   * @param apkFile application file to install (in .zip or .apk format)
   * @return true if application is installed successfully, otherwise false
   */
  boolean installApplication(final String apkFile, final StorageType appStorage);

  /**
   * Installs an APK.
   *
   * @param apkFile application file to install (in .zip or .apk format)
   * @param listener {@link PendingActionListener}
   * @return true if application is installed successfully, otherwise false
   */
  boolean installApplication(final String apkFile, final StorageType appStorage, final PendingActionListener listener);

  /**
   * Installs an APK.
   * This method is not blocking. result will be reported using {@link ApplicationInstallationListener}.
   * @param apkFile application file to install (in .zip or .apk format)
   * @param appStorage the storage to install to
   * @param listener local installation listener which will notify installation result to.
   */
  void installApplicationAsync(final String apkFile, final StorageType appStorage, final ApplicationInstallationListener listener);

  /**
   * Abandons the asynchronous installation of the given apk file for the given listener.
   * @param apkFile an apk file name
   */
  void abandonAsyncInstallation(final String apkFile, final ApplicationInstallationListener listener);

  /**
   * Updates an existing application (with same package name).
   *
   * @param apkFile apk file name of the application to be updated.
   * @return A boolean value indicating whether the update was successful or not.
   */
  boolean updateApplication(final String apkFile);

  /**
   * Updates an existing application (with same package name).
   *
   * @param apkFile apk file name of the application to be updated.
   * @param listener PendingActionListener.
   *
   * @return A boolean value indicating whether the update was successful or not.
   */
  boolean updateApplication(final String apkFile, final PendingActionListener listener);

  /**
   * Update an existing application (with same package name).
   * This method is not blocking. result will be reported using {@link ApplicationInstallationListener}.
   * @param packageFileName application file to update (in .zip or .apk format)
   * @param listener local installation listener which will notify installation result to.
   */
  void updateApplicationAsync(final String packageFileName, final ApplicationInstallationListener listener);

  /**
   * Check if the application with the input packageName is installed.
   * @param packageName The package name of the application to check against.
   *
   * @return A boolean value indicating whether the input app name is installed or not.
   */
  boolean isApplicationInstalled(final String packageName);

  /**
   * Stops the installation of the package with the given name.
   *
   * @param packageName package name of the installation to stop.
   */
  void stopInstallation(String packageName);
}

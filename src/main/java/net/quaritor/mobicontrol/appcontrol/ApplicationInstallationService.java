package net.quaritor.mobicontrol.appcontrol;

/**
 * APK installation service
 */
public interface ApplicationInstallationService {

  /**
   * Install a new application.
   *
   * @param packageFileName application file to install (in .zip or .apk format)
   * @param appStorage the storage place where the application will be installed.
   *
   * @return if application is installed successfully.
   * @throws ApplicationServiceException
   */
  boolean installApplication(final String packageFileName, final StorageType appStorage)
      throws ApplicationServiceException;

  /**
   * Install a new application.
   *
   * @param packageFileName application file to install (in .zip or .apk format)
   * @param appStorage the storage place where the application will be installed.
   * @param listener {@link PendingActionListener}
   *
   * @return if application is installed successfully.
   * @throws ApplicationServiceException
   */
  boolean installApplication(final String packageFileName, final StorageType appStorage, final PendingActionListener listener)
      throws ApplicationServiceException;

  /**
   * Install a new application without blocking.
   *
   * @param packageFileName application file to install (in .zip or .apk format)
   * @param appStorage the storage place where the application will be installed.
   * @param listener a local {@link ApplicationInstallationListener} which will be notified with success or failure.
   * @throws ApplicationServiceException
   */
  void installApplicationAsync(final String packageFileName, final StorageType appStorage, final ApplicationInstallationListener listener)
      throws ApplicationServiceException;

  /**
   * Abandons the asynchronous installation of the given apk file for the given listener.
   * @param packageFileName an apk file name
   */
  void abandonAsyncInstallation(final String packageFileName, final ApplicationInstallationListener listener);

  /**
   * Updates an existing application (with same package name).
   *
   * @param packageFileName apk file name of the application to be updated.
   * @return A boolean value indicating whether the update was successful or not.
   * @throws ApplicationServiceException
   */
  boolean updateApplication(final String packageFileName)
      throws ApplicationServiceException;

  /**
   * Updates an existing application (with same package name).
   *
   * @param packageFileName apk file name of the application to be updated.
   * @param listener PendingActionListener.
   *
   * @return A boolean value indicating whether the update was successful or not.
   * @throws ApplicationServiceException
   */
  boolean updateApplication(final String packageFileName, final PendingActionListener listener)
          throws ApplicationServiceException;

  /**
   * Update an existing application.
   *
   * @param packageFileName application file to update (in .zip or .apk format)
   * @throws ApplicationServiceException
   */
  void updateApplicationAsync(final String packageFileName, final ApplicationInstallationListener listener)
      throws ApplicationServiceException;

  /**
   * Uninstalls an application.
   *
   * @param packageName The package name of the application.
   * @return A boolean value indicating whether the uninstallation of application was successful or not.
   * @throws ApplicationServiceException
   */
  boolean uninstallApplication(final String packageName)
      throws ApplicationServiceException;

  /**
   * Uninstalls an application.
   *
   * @param packageName The package name of the application.
   * @param hdaFlags Integer indicating uninstall expected behavior
   *
   * @return A boolean value indicating whether the uninstallation of application was successful or not.
   * @throws ApplicationServiceException
   */
  boolean uninstallApplication(final String packageName, final int hdaFlags)
      throws ApplicationServiceException;

  /**
   * Check if the application with the input packageName is installed.
   * @param packageName The package name of the application to check against.
   * @return A boolean value indicating whether the input app name is installed or not.
   * @throws ApplicationServiceException
   */
  boolean isApplicationInstalled(final String packageName)
      throws ApplicationServiceException;

}

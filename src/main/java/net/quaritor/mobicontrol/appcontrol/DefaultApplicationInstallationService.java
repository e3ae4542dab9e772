/*
 * Service facade over the injected installation and uninstallation managers. Install, update,
 * uninstall, the installed check and both async starts forward to a manager and rethrow any
 * RuntimeException wrapped in ApplicationServiceException, so callers handle one checked exception
 * type. abandonAsyncInstallation and the stop handler forward without wrapping. As a bus
 * subscriber, the service also stops an installation when a STOP_PACKAGE_INSTALLATION message
 * arrives.
 */
package net.quaritor.mobicontrol.appcontrol;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Message2;
import app.messagebus.Subscriptions;

@Subscriber
public class DefaultApplicationInstallationService implements ApplicationInstallationService {

    private final ApplicationInstallationManager applicationInstallationManager;
    private final ApplicationUninstallationManager applicationUninstallationManager;

    @Inject
    public DefaultApplicationInstallationService(final ApplicationInstallationManager applicationInstallationManager,
                                                 final ApplicationUninstallationManager applicationUninstallationManager) {
        this.applicationInstallationManager = applicationInstallationManager;
        this.applicationUninstallationManager = applicationUninstallationManager;
    }

    /**
     * The short overloads pass a null PendingActionListener and go through the same wrapping as
     * the full forms.
     */
    @Override
    public boolean installApplication(final String packageName, final StorageType storageType) throws ApplicationServiceException {
        return installApplication(packageName, storageType, null);
    }

    @Override
    public boolean updateApplication(final String packageName) throws ApplicationServiceException {
        return updateApplication(packageName, null);
    }

    @Override
    public boolean installApplication(final String packageName, final StorageType storageType,
                                      final PendingActionListener pendingActionListener) throws ApplicationServiceException {
        // Only RuntimeException is caught. The manager's boolean passes through unchanged, so
        // false reaches the caller as a normal result, not as an exception.
        try {
            return applicationInstallationManager.installApplication(packageName, storageType, pendingActionListener);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean updateApplication(final String packageName, final PendingActionListener pendingActionListener) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.updateApplication(packageName, pendingActionListener);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean uninstallApplication(final String packageName) throws ApplicationServiceException {
        // Flags default to 0 when none are given.
        return uninstallApplication(packageName, 0);
    }

    @Override
    public boolean uninstallApplication(final String packageName, final int flags) throws ApplicationServiceException {
        try {
            return applicationUninstallationManager.uninstallApplication(packageName, flags);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public boolean isApplicationInstalled(final String packageName) throws ApplicationServiceException {
        try {
            return applicationInstallationManager.isApplicationInstalled(packageName);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * Invoked by the message bus for the STOP_PACKAGE_INSTALLATION action. The package is read
     * from the "packageName" extra and handed to stopInstallation, and any RuntimeException
     * reaches the caller unwrapped.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.STOP_PACKAGE_INSTALLATION"))
    public void stopPackageInstallation(final Message2 message) {
        final String packageName = message.getExtras().getString("packageName");
        applicationInstallationManager.stopInstallation(packageName);
    }

    /**
     * Returns nothing, so unlike the blocking install there is no boolean; a RuntimeException
     * raised during the call is wrapped like the others.
     */
    @Override
    public void installApplicationAsync(String packageName, StorageType storageType, ApplicationInstallationListener applicationInstallationListener) throws ApplicationServiceException {
        try {
            applicationInstallationManager.installApplicationAsync(packageName, storageType, applicationInstallationListener);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    @Override
    public void updateApplicationAsync(String packageName, ApplicationInstallationListener applicationInstallationListener) throws ApplicationServiceException {
        try {
            applicationInstallationManager.updateApplicationAsync(packageName, applicationInstallationListener);
        } catch (final RuntimeException e) {
            throw new ApplicationServiceException(e);
        }
    }

    /**
     * Not wrapped: a RuntimeException from the manager reaches the caller as it is, and no checked
     * exception is declared.
     */
    @Override
    public void abandonAsyncInstallation(String packageName, ApplicationInstallationListener listener) {
        applicationInstallationManager.abandonAsyncInstallation(packageName, listener);
    }
}

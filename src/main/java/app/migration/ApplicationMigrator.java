/*
 * Changes one step of the inherited migration flow. Before the uninstall-and-connect step that
 * RetriggerMigrator performs, it deletes the certificate stored under the "EnrollDO" alias. That
 * alias is the same one CertificateInstallCommand installs under.
 */
package app.migration;

import android.content.Context;

import com.google.inject.Inject;

import app.accounts.ConnectionSettings2;
import app.agent.SetupSource;
import app.messagebus.MessageBus;
import app.storage2.FilePermissionsApi;

import certificate.VendorCertificateManager;

import communication.ConnectionController;

import java.util.concurrent.ExecutorService;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationLockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationStopManager;
import net.quaritor.mobicontrol.appcontrol.PackageManagerHelper;

/**
 * Removes the enrollment certificate before uninstalling and connecting.
 */
public class ApplicationMigrator extends RetriggerMigrator {
    /**
     * Used only by uninstallAndConnect to delete the enrollment certificate.
     */
    private final VendorCertificateManager certificateManager;

    @Inject
    public ApplicationMigrator(final Context context,
                               final MessageBus commandQueue,
                               final ApplicationInstallationService installer,
                               final ExecutorService executor,
                               final PackageManagerHelper packageManageHelper,
                               final ConnectionController connectionController,
                               final ConnectionSettings2 connectionSettings,
                               final ApplicationLockManager applicationLockManager,
                               final DeviceOwnerChecker deviceOwnerChecker,
                               final MigrationStatusReporter migrationStatusReporter,
                               final FilePermissionsApi filePermissionsApi,
                               final VendorCertificateManager certificateManager,
                               final SetupSource setupSource,
                               final ApplicationStopManager applicationStopManager) {
        // All collaborators except the certificate manager go to the parent, which keeps them for
        // its own flow.
        super(context, commandQueue, installer, executor, packageManageHelper, connectionController,
                connectionSettings, applicationLockManager, deviceOwnerChecker, migrationStatusReporter,
                filePermissionsApi, setupSource, applicationStopManager);
        this.certificateManager = certificateManager;
    }

    @Override
    void uninstallAndConnect(final String appPackageName) {
        // Runs before the inherited step, so the certificate is already removed when the package
        // is uninstalled and the connection is made.
        certificateManager.remove("EnrollDO", false);
        super.uninstallAndConnect(appPackageName);
    }
}

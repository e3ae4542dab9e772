/*
 * Installer remover that reacts to admin-enabled, boot-complete and license-ready messages.
 * Removal is allowed only while device admin is active and, in addition, either the ELM license is
 * active or the checker reports its package available.
 */
package installer.remove;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;
import net.quaritor.mobicontrol.license.SamsungLicenseStateProcessor;

import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;

import afw.AfwPackageChecker;

@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
        @Subscription("net.quaritor.mobicontrol.samsung.license.READY")
})
public class SamsungElmInstallerRemover extends AgentInstallerRemover {

    private final DeviceAdministrationManager deviceAdminManager;
    private final SamsungLicenseStateProcessor samsungLicenseProcessor;
    private final AfwPackageChecker licenseChecker;

    @Inject
    public SamsungElmInstallerRemover(ApplicationService applicationService,
                                      ApplicationInstallationService installationService,
                                      DeviceAdministrationManager deviceAdminManager,
                                      SamsungLicenseStateProcessor samsungLicenseProcessor,
                                      Pipeline taskRunner,
                                      AfwPackageChecker licenseChecker) {
        super(applicationService, installationService, taskRunner);
        this.deviceAdminManager = deviceAdminManager;
        this.samsungLicenseProcessor = samsungLicenseProcessor;
        this.licenseChecker = licenseChecker;
    }

    @Override
    protected boolean isRemovalAllowed() {
        // For example, with admin active, the license inactive and the package unavailable, the
        // result is false and the message is ignored. With admin inactive, the result is false and
        // the two other checks are skipped.
        return deviceAdminManager.isAdminActive() && (samsungLicenseProcessor.isElmLicenseActive() || licenseChecker.isAfwPackageAvailable());
    }
}

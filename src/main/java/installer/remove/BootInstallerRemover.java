/*
 * Installer remover that reacts to admin-enabled and boot-complete messages and allows removal
 * only while device admin is active. Unlike the admin variant, it does not subscribe to lockdown
 * messages.
 */
package installer.remove;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationService;

import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;

/**
 * There is no lockdown subscription, so only admin activation and boot start a removal attempt.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
})
public class BootInstallerRemover extends AgentInstallerRemover {

    private final DeviceAdministrationManager deviceAdminManager;

    /**
     * Injects dependencies from DI container.
     *
     * @param applicationService  application
     * @param installationService installation
     */
    @Inject
    public BootInstallerRemover(ApplicationService applicationService,
                                ApplicationInstallationService installationService,
                                DeviceAdministrationManager deviceAdminManager,
                                Pipeline taskRunner) {
        super(applicationService, installationService, taskRunner);
        this.deviceAdminManager = deviceAdminManager;
    }

    @Override
    protected boolean isRemovalAllowed() {
        // If admin is not active when a boot or admin-enabled message arrives, nothing is removed
        // until one of those messages comes again.
        return deviceAdminManager.isAdminActive();
    }

}

/*
 * Installer remover that reacts to admin-enabled, boot-complete and lockdown messages and allows
 * removal only while device admin is active. Message handling and the uninstall loop come from
 * AgentInstallerRemover; this class supplies only the permission check.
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
 * These subscriptions decide which messages reach receive, and each message leads to a fresh admin
 * check.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.admin.onEnabled"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.BOOT_COMPLETE"),
        @Subscription("net.quaritor.mobicontrol.lockdown")
})
public class AdminInstallerRemover extends AgentInstallerRemover {

    private final DeviceAdministrationManager deviceAdminManager;

    @Inject
    public AdminInstallerRemover(ApplicationService applicationService,
                                 ApplicationInstallationService installationService,
                                 DeviceAdministrationManager deviceAdminManager,
                                 Pipeline taskRunner) {
        super(applicationService, installationService, taskRunner);
        this.deviceAdminManager = deviceAdminManager;
    }

    @Override
    protected boolean isRemovalAllowed() {
        // The check runs on every message. A message that arrives before admin is active does
        // nothing, and the next subscribed message tries again.
        return deviceAdminManager.isAdminActive();
    }
}

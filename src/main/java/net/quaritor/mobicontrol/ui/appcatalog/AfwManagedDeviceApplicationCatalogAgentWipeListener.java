/*
 * Handles the agent wipe message for this device mode by reusing the base wipe loop and adding two
 * steps before each app is uninstalled. Each installed catalog entry is first passed to the
 * uninstall controller's onAppInstallComplete. Its uninstall block is then cleared by app title,
 * and only after that does it go through the base uninstall.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.AfwAppUninstallBlockManager;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogSettings;
import app.catalog.AppUninstallController;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class AfwManagedDeviceApplicationCatalogAgentWipeListener extends ApplicationCatalogAgentWipeListener {
    private final AppUninstallController appCatalogConfigurator;
    private final AfwAppUninstallBlockManager appUninstallBlockManager;

    @Inject
    public AfwManagedDeviceApplicationCatalogAgentWipeListener(final AppCatalogSettings appCatalogStorage,
                                                               final ApplicationInstallationService installationService,
                                                               final AppCatalogCache appCatalogCache,
                                                               final AppUninstallController appCatalogConfigurator,
                                                               final AfwAppUninstallBlockManager appUninstallBlockManager) {
        super(appCatalogStorage, installationService, appCatalogCache);
        this.appCatalogConfigurator = appCatalogConfigurator;
        this.appUninstallBlockManager = appUninstallBlockManager;
    }

    /**
     * Re-declares the bus subscription on the override, because Java does not pass method
     * annotations on to overriding methods. The body only delegates to the base wipe.
     */
    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(Message2 msg) {
        super.onAgentWipe(msg);
    }

    /**
     * Runs the three calls in a fixed order. An ApplicationServiceException thrown here returns to
     * the base wipe loop, which logs it and goes on with the next entry.
     */
    @Override
    public void uninstallApplication(AppCatalogEntry entry) throws ApplicationServiceException {
        appCatalogConfigurator.onAppInstallComplete(entry);
        appUninstallBlockManager.setUninstallBlocked(entry.getAppTitle(), false);
        super.uninstallApplication(entry);
    }
}

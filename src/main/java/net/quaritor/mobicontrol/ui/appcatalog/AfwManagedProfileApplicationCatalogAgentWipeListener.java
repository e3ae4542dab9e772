/*
 * Turns off agent-wipe handling for this profile mode. Both overrides have empty bodies, so a wipe
 * message leaves installed apps, the cached catalog and the catalog settings as they are. The
 * constructor still hands its dependencies to the base class, although these overrides never use
 * them.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogSettings;

import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

public class AfwManagedProfileApplicationCatalogAgentWipeListener extends ApplicationCatalogAgentWipeListener {

    @Inject
    public AfwManagedProfileApplicationCatalogAgentWipeListener(final AppCatalogSettings appCatalogStorage,
                                                                final ApplicationInstallationService installationService,
                                                                final AppCatalogCache appCatalogCache) {
        super(appCatalogStorage, installationService, appCatalogCache);
    }

    @Override
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(Message2 msg) {
        //no-op
    }

    @Override
    public void uninstallApplication(AppCatalogEntry entry) throws ApplicationServiceException {
        //no-op
    }
}

/*
 * Handles the agent wipe message by uninstalling every catalog entry marked installed, then
 * resetting the cached catalog and clearing the catalog settings section. Installed entries are
 * gathered from the cache before any uninstall begins. A failed uninstall is logged and the rest
 * still run. Subclasses change the per-app step by overriding uninstallApplication, which
 * onAgentWipe calls for each entry.
 */
package net.quaritor.mobicontrol.ui.appcatalog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationServiceException;

import app.catalog.AppCatalogEntry;
import app.catalog.AppCatalogException;
import app.catalog.AppCatalogSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

@Subscriber
public class ApplicationCatalogAgentWipeListener {
    public static final Companion Companion = new Companion();
    private final AppCatalogSettings appCatalogStorage;
    private final ApplicationInstallationService installationService;
    private final AppCatalogCache appCatalogCache;

    private static final Logger LOGGER = LoggerFactory.getLogger(ApplicationCatalogAgentWipeListener.class);

    @Inject
    public ApplicationCatalogAgentWipeListener(final AppCatalogSettings appCatalogStorage,
                                               final ApplicationInstallationService installationService,
                                               final AppCatalogCache appCatalogCache) {
        this.appCatalogStorage = appCatalogStorage;
        this.installationService = installationService;
        this.appCatalogCache = appCatalogCache;
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public void onAgentWipe(Message2 msg) {
        // The cache must be read here, before storeAppCatalogEntries replaces its entries further
        // down.
        final Iterable<AppCatalogEntry> catalogEntries = appCatalogCache.getFullAppCatEntries();
        final List<AppCatalogEntry> installedEntries = new ArrayList<>();
        for (AppCatalogEntry entry : catalogEntries) {
            if (entry.isInstalled()) {
                installedEntries.add(entry);
            }
        }
        for (AppCatalogEntry entry : installedEntries) {
            try {
                // A failure is logged with the app title and message only, and the loop goes on,
                // so one failing app doesn't stop the others.
                uninstallApplication(entry);
            } catch (ApplicationServiceException e) {
                LOGGER.error("Exception [{}]:[{}]", entry.getAppTitle(), e.getMessage());
            }
        }
        // A failure to reset the cache is rethrown unchecked, so clearSection below does not run
        // in that case.
        try {
            appCatalogCache.storeAppCatalogEntries("");
        } catch (AppCatalogException e) {
            throw sneakyThrow(e);
        }
        appCatalogStorage.clearSection();
    }

    /**
     * Passes the app title to the installation service as the identifier.
     */
    public void uninstallApplication(final AppCatalogEntry entry)
            throws ApplicationServiceException {
        installationService.uninstallApplication(entry.getAppTitle());
    }

    // Rethrows a checked exception without declaring or wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }
}

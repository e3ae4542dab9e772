package app.catalog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.exceptions.WrappedMobiControlException;
import app.permission.AppPermissionApplier;
import app.renrotra.RenroTraApplier;
import app.snap.SnapAppControl;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.appcontrol.ApplicationManager;
import net.quaritor.mobicontrol.appcontrol.ManagerGenericException;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogCache;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Android Enterprise catalog sync: stores the server's catalog, then brings the device in line
 * with it, entry by entry against the entries held before (keyed by app id). Each entry gets its
 * runtime permissions and delegated scopes; an installed entry its uninstall policy and, when it is
 * new, its managed configuration from scratch, when it changed, the changed configuration
 * ({@link #onAppUpdated}); an app that left the catalog loses its uninstall block
 * ({@link #onAppRemoved}). Snap apps and the
 * disabled apps go to the Snap agent, APK files that no entry names any more are removed, Play apps'
 * pre-install scripts are queued, and the processor schedules the installs.
 */
public class AppCatalogSyncService implements CatalogSyncManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogSyncService.class);

    private final AppCatalogSettings storage;
    private final ApplicationManager applicationManager;
    private final AppUninstallController configurator;
    private final AppCatalogCache appCatalogCache;
    private final AppListCallback callback;
    private final AppCatalogService appCatalogService;
    private final ApplicationInstallationService applicationInstallationService;
    private final AppPermissionApplier appPermissionApplier;
    private final AppVersionChecker appVersionChecker;
    private final ScriptExecutionManager scriptExecutionManager;
    private final SnapAppControl snapAppControl;
    private final AfwAppCatalogTempFileCleaner cleaner;
    private final RenroTraApplier renroTraApplier;

    @Inject
    public AppCatalogSyncService(AppCatalogSettings storage, ApplicationManager applicationManager,
                                 AppUninstallController configurator, AppCatalogCache appCatalogCache,
                                 AppListCallback callback, AppCatalogService appCatalogService,
                                 ApplicationInstallationService applicationInstallationService,
                                 AppPermissionApplier appPermissionApplier, AppVersionChecker appVersionChecker,
                                 ScriptExecutionManager scriptExecutionManager, SnapAppControl snapAppControl,
                                 AfwAppCatalogTempFileCleaner cleaner, RenroTraApplier renroTraApplier) {
        this.storage = storage;
        this.applicationManager = applicationManager;
        this.configurator = configurator;
        this.appCatalogCache = appCatalogCache;
        this.callback = callback;
        this.appCatalogService = appCatalogService;
        this.applicationInstallationService = applicationInstallationService;
        this.appPermissionApplier = appPermissionApplier;
        this.appVersionChecker = appVersionChecker;
        this.scriptExecutionManager = scriptExecutionManager;
        this.snapAppControl = snapAppControl;
        this.cleaner = cleaner;
        this.renroTraApplier = renroTraApplier;
    }

    @Override
    public List<AppCatalogEntry> syncApplications(String json) throws AppCatalogException {
        LOGGER.debug("start");
        Map<String, AppCatalogEntry> previous = byAppId(appCatalogCache.getFullAppCatEntries());
        Map<String, AppCatalogEntry> previousDisabled = byAppId(appCatalogService.getApps());

        List<AppCatalogEntry> entries = appCatalogCache.storeAppCatalogEntries(json);
        appCatalogService.refresh(json);
        Map<String, AppCatalogEntry> current = byAppId(entries);
        Map<String, AppCatalogEntry> disabled = byAppId(appCatalogService.getApps());

        Set<String> installed = installedApps();
        for (AppCatalogEntry entry : entries) {
            AppCatalogEntry old = previous.get(entry.getAppTitle());
            appPermissionApplier.onCatalogEntryChanged(old == null, entry, old);
            renroTraApplier.onScopesChanged(entry, old);
            if (installed.contains(entry.getAppTitle())) {
                configurator.applyUninstallPolicy(entry);
                if (old == null) {
                    if (entry.hasCustomConfig()) {
                        configurator.notifyAppAdded(entry);
                    }
                } else if (!old.equals(entry)) {
                    onAppUpdated(old, entry);
                }
            }
        }
        for (Map.Entry<String, AppCatalogEntry> left : previous.entrySet()) {
            if (!current.containsKey(left.getKey())) {
                LOGGER.debug("{} left the catalog", left.getKey());
                onAppRemoved(left.getValue());
            }
        }

        applySnapPolicies(entries, new ArrayList<>(disabled.values()));
        cleaner.removeUnusedTempFile(current, previous, disabled, previousDisabled);
        scriptExecutionManager.enqueuePreInstall(entries, installed);
        callback.onAppsLoaded(entries);
        return entries;
    }

    /**
     * A catalog the same as the one stored only has its installs scheduled again.
     */
    @Override
    public List<AppCatalogEntry> syncApplicationsIfNeeded(String json) throws AppCatalogException {
        String stored = appCatalogCache.getAppCatalogJson();
        if (stored != null && stored.equals(json)) {
            LOGGER.debug("app catalog unchanged");
            List<AppCatalogEntry> entries = appCatalogCache.getFullAppCatEntries();
            callback.onAppsLoaded(entries);
            return entries;
        }
        return syncApplications(json);
    }

    /**
     * An installed app whose entry changed gets its changed managed configuration.
     */
    protected void onAppUpdated(AppCatalogEntry oldEntry, AppCatalogEntry newEntry) {
        if (newEntry.hasCustomConfig()) {
            configurator.notifyAppUpdated(newEntry);
        }
    }

    /**
     * An app that left the catalog may be uninstalled again.
     */
    protected void onAppRemoved(AppCatalogEntry entry) {
        configurator.unblockUninstall(entry.getAppTitle());
    }

    private void applySnapPolicies(List<AppCatalogEntry> entries, List<AppCatalogEntry> disabled) {
        if (!snapAppControl.isSnapEnabled()) {
            return;
        }
        List<AppCatalogEntry> snapApps = new ArrayList<>();
        for (AppCatalogEntry entry : entries) {
            if (entry.getType().isSnapApp()) {
                snapApps.add(entry);
            }
        }
        List<AppCatalogEntry> disabledSnapApps = new ArrayList<>();
        for (AppCatalogEntry entry : disabled) {
            if (entry.getType().isSnapApp()) {
                disabledSnapApps.add(entry);
            }
        }
        try {
            snapAppControl.applyAppPolicies(snapApps, disabledSnapApps);
        } catch (WrappedMobiControlException e) {
            LOGGER.error("Snap app policies not applied", e);
        }
    }

    private Set<String> installedApps() {
        try {
            return new HashSet<>(applicationManager.getInstalledApps(ApplicationManager.Types.ALL));
        } catch (ManagerGenericException e) {
            LOGGER.error("installed apps not listed", e);
            return new HashSet<>();
        }
    }

    private static Map<String, AppCatalogEntry> byAppId(List<AppCatalogEntry> entries) {
        Map<String, AppCatalogEntry> map = new LinkedHashMap<>();
        for (AppCatalogEntry entry : entries) {
            map.put(entry.getAppTitle(), entry);
        }
        return map;
    }
}

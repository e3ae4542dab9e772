/*
 * Runs the update_app_config script command. Its first argument is a comma-separated list of app
 * ids. It fetches and parses the current app catalog and keeps the entries that have a custom
 * configuration. It then passes the first matching entry for each listed id to the config
 * observer's remove and clears the cached entry list in settings if any id matched. A call with no
 * arguments, or a catalog that can't be fetched or parsed, returns FAILED; otherwise the result is
 * OK, even when no id matched.
 */
package app.catalog;

import net.quaritor.mobicontrol.MobiControlException;

import kotlin.collections.CollectionsKt;
import app.script.CommandRunner;
import app.script.ScriptResult;
import app.script.ShebangException;
import kotlin.text.StringsKt;

import com.google.inject.Inject;

import appconfig.AppConfigObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Update application configuration.
 **/
public final class UpdateAppConfigCommand implements CommandRunner {
    private final AppCatalogSettings appCatalogStorage;
    private final AppCatalogParser appCatJsonProcessor;
    private final AppConfigObserver appConfigManager;

    private final static Logger LOG = LoggerFactory.getLogger(UpdateAppConfigCommand.class);
    private static final int FORMAT_VERSION = 1;
    public static final String COMMAND_NAME = "update_app_config";
    public static final Companion Companion = new Companion();

    public static final class Companion {
    }

    @Inject
    public UpdateAppConfigCommand(AppCatalogSettings appCatalogStorage,
                                  AppCatalogParser appCatJsonProcessor,
                                  AppConfigObserver appConfigManager) {
        this.appCatalogStorage = appCatalogStorage;
        this.appCatJsonProcessor = appCatJsonProcessor;
        this.appConfigManager = appConfigManager;
    }

    private void applyUpdatedConfigs(List<String> appIds, List<AppCatalogEntry> appCatList) {
        // Groups the entries by app title in first-seen order; for each requested id only the
        // first entry with that title is used, and unknown ids are skipped.
        Map<String, List<AppCatalogEntry>> appByPackageId = new LinkedHashMap<>();
        for (AppCatalogEntry entry : appCatList) {
            String key = entry.getAppTitle();
            List<AppCatalogEntry> entries = appByPackageId.get(key);
            if (entries == null) {
                entries = new ArrayList<>();
                appByPackageId.put(key, entries);
            }
            entries.add(entry);
        }

        boolean hasUpdate = false;
        for (String appId : appIds) {
            List<AppCatalogEntry> appEntries = appByPackageId.get(appId);
            AppCatalogEntry entry = null;
            if (appEntries != null) {
                entry = CollectionsKt.firstOrNull(appEntries);
            }
            if (entry != null) {
                appConfigManager.remove(entry);
                hasUpdate = true;
            }
        }
        if (hasUpdate) {
            // The cache is cleared only when at least one entry was removed, so a command naming
            // no known app leaves it intact.
            appCatalogStorage.setEntriesCache(null);
        }
    }

    @Override
    public ScriptResult execute(String[] args) throws ShebangException {
        // Only args[0] is read; any further arguments are ignored.
        if (args.length < 1) {
            LOG.error("Incorrect update_app_config command. Requires at least 1 arguments.");
            return ScriptResult.FAILED;
        }
        Iterable createAppCatList;
        try {
            String downloadAppCatalogEntries = this.appCatalogStorage.fetchJson();
            createAppCatList = this.appCatJsonProcessor.parseAppCatalog(downloadAppCatalogEntries);
        } catch (MobiControlException e) {
            // A catalog that can't be fetched or read fails the command.
            LOG.error("update_app_config: app catalog not available", e);
            return ScriptResult.FAILED;
        }
        ArrayList filter = new ArrayList();
        for (Object element : createAppCatList) {
            AppCatalogEntry it = (AppCatalogEntry) element;
            // Entries without a custom config never reach the matching step, so listing their ids
            // has no effect.
            if (it.hasCustomConfig()) {
                filter.add(element);
            }
        }

        // The split has no limit and keeps empty parts. Example: "com.a,com.b", where only com.a
        // has a custom config, passes com.a's entry to remove and skips com.b.
        applyUpdatedConfigs(StringsKt.split(args[0], new char[]{','}, false, 0), filter);
        return ScriptResult.OK;
    }
}

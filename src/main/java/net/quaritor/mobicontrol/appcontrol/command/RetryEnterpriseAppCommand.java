/*
 * Runs the retry_enterprise_app script command, which takes exactly one package id, fetches the
 * stored app catalog JSON for it and starts the download and install of the matching enterprise
 * entry. execute checks the argument count, reads the JSON from AppCatalogSettings, then hands it
 * to downloadEnterpriseApp. That method parses the JSON with AppCatalogParser, keeps only
 * enterprise-type entries and passes the first match to CatalogProcessor. Missing or extra
 * arguments, an unavailable catalog, no matching entry or an I/O error all yield FAILED, while a
 * parse failure escapes unchecked through sneakyThrow.
 */
package net.quaritor.mobicontrol.appcontrol.command;

import com.google.inject.Inject;

import app.script.CommandRunner;
import app.script.ScriptResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.quaritor.mobicontrol.MobiControlException;

import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessor;

import app.catalog.AppCatalogSettings;
import app.catalog.AppCatalogException;
import app.catalog.AppCatalogParser;
import app.catalog.AppCatalogEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RetryEnterpriseAppCommand implements CommandRunner {

    public static final String NAME = "retry_enterprise_app";
    /**
     * execute requires exactly this many arguments, and both fewer and more return FAILED.
     */
    public static final int NUM_ARGUMENTS_REQUIRED = 1;

    private static final Logger LOGGER = LoggerFactory.getLogger(RetryEnterpriseAppCommand.class);

    private final AppCatalogSettings appCatalogStorage;
    private final AppCatalogParser appCatJsonProcessor;
    private final CatalogProcessor appCatalogProcessor;

    @Inject
    public RetryEnterpriseAppCommand(final AppCatalogSettings appCatalogStorage,
                                     final AppCatalogParser appCatJsonProcessor,
                                     final CatalogProcessor appCatalogProcessor) {
        this.appCatalogStorage = appCatalogStorage;
        this.appCatJsonProcessor = appCatJsonProcessor;
        this.appCatalogProcessor = appCatalogProcessor;
    }

    /**
     * Download Enterprise App
     *
     * @param packageId package identifier of the app
     * @param json json string
     * @throws AppCatalogException Exception when creating App Catalog list
     */
    private ScriptResult downloadEnterpriseApp(final String packageId, final String json) throws AppCatalogException {

        // Filtering to enterprise entries happens before matching, so a non-enterprise entry with
        // the same title is never selected.
        final List<AppCatalogEntry> appCatalogEntries = appCatJsonProcessor.parseAppCatalog(json);
        final List<AppCatalogEntry> enterpriseApps = new ArrayList<>();
        for (final AppCatalogEntry app : appCatalogEntries) {
            if (app.getType().isEnterpriseApp()) {
                enterpriseApps.add(app);
            }
        }

        // The match compares each entry's app title with packageId. With several matches the first
        // enterprise entry in catalog order wins, and no match leaves null.
        final AppCatalogEntry entryToDownload =
                enterpriseApps.stream().filter(item -> item.getAppTitle().equals(packageId))
                        .findFirst().orElse(null);

        if (entryToDownload == null) {
            LOGGER.debug("Unable to download Enterprise App. App catalog entries do not contain package id " + packageId);
            return ScriptResult.FAILED;
        }

        try {
            // Only IOException is turned into FAILED here. OK means the download and install were
            // begun, not that they finished.
            appCatalogProcessor.beginDownloadAndInstall(entryToDownload);
        } catch (IOException e) {
            LOGGER.debug("Unable to download Enterprise App " + packageId + ". Failed with I/O exception.");
            return ScriptResult.FAILED;
        }

        return ScriptResult.OK;
    }

    @Override
    public ScriptResult execute(final String[] arguments) {

        // For example, an empty array fails here and {"a","b"} fails at the next check.
        if (arguments.length < NUM_ARGUMENTS_REQUIRED) {
            LOGGER.debug("No arguments provided. Package id is expected as an argument.");
            return ScriptResult.FAILED;
        }

        if (arguments.length > NUM_ARGUMENTS_REQUIRED) {
            LOGGER.debug("Command is not supported for multiple package ids. Number of arguments provided is "
                + arguments.length + ".");
            return ScriptResult.FAILED;
        }

        final String packageId = arguments[0];
        // A null stored JSON throws NullPointerException out of execute instead of returning
        // FAILED; a catalog that can't be fetched fails the command.
        final String json;
        try {
            json = Objects.requireNonNull(appCatalogStorage.fetchAppJson(packageId));
        } catch (MobiControlException e) {
            LOGGER.debug("Unable to download Enterprise App " + packageId + ". The app catalog is not available.", e);
            return ScriptResult.FAILED;
        }
        try {
            // AppCatalogException is checked but execute cannot declare it, so it is rethrown
            // unchanged through sneakyThrow rather than being mapped to FAILED.
            return downloadEnterpriseApp(packageId, json);
        } catch (AppCatalogException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows the given exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception object is
        // thrown as it is. The declared RuntimeException return type only lets callers write throw
        // sneakyThrow(e).
        throw (T) throwable;
    }

    public static final Companion Companion = new Companion();

    /**
     * Holds no state of its own, and its single accessor returns the class's shared static logger.
     */
    public static final class Companion {
        private Companion() {
        }

        public final Logger getLOGGER() {
            return LOGGER;
        }
    }
}

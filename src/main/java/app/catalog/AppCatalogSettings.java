/*
 * Persists app catalog preferences and per-app read state in the AppCatalogue settings section,
 * and derives server URLs from the stored catalog URL. Network fetches and JSON parsing go through
 * the injected parser. loadEntries marks each parsed entry as new unless its version matches the
 * one markAsRead stored under the entry's dotless title key, and both methods post an
 * unread-number-changed message on the bus. Integer and boolean flags fall back to defaults when
 * nothing is stored. fetchRedirectSettings chains two fetches: the catalog JSON names a settings
 * URL, and that URL's JSON becomes the redirect settings.
 */
package app.catalog;

import app.codec.UriParts;
import app.download.FileRedirectSettings;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.ui.NewItemCounter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * This class is a vehicle to store some info in SettingsStore
 */
public class AppCatalogSettings implements NewItemCounter {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogSettings.class);

    /**
     * The fixed keys share the AppCatalogue section that flagKey uses for per-app read versions,
     * so clearSection deletes preferences, the entry cache and read state together.
     */
    public static final SettingsKey CATALOG_URL_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "CatalogURL");
    public static final SettingsKey SORT_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "SortFlag");
    public static final SettingsKey SORT_ORDER_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "SortOrderFlag");
    public static final SettingsKey FILTER_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "FilterFlag");
    public static final SettingsKey NEW_ITEM_COUNT_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "app_cat_new_item_count");
    public static final SettingsKey ENTRIES_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "entries");
    public static final SettingsKey FORCE_APPLY_PERMISSIONS_FLAG = SettingsKey.forSectionAndKey("AppCatalogue", "ForceApplyPermissions");

    /**
     * Regex for a literal dot; flagKey strips every match, so a title a.b.c is stored under key
     * abc.
     */
    public static final String DOT_REGEX = "\\.";
    public static final String EMPTY = "";
    public static final String APP_CATALOGUE_SECTION = "AppCatalogue";
    /**
     * Query prefix that fetchAppJson appends to the JSON URL before the build value, which is
     * added without encoding.
     */
    public static final String APP_ID_QUERY_PARAM = "?appid=";

    private final SettingsStorage settingsStore;
    private final MessageBus eventBus;
    private final AppCatalogParser catalogClient;

    @Inject
    public AppCatalogSettings(SettingsStorage settingsStore, MessageBus eventBus, AppCatalogParser catalogClient) {
        this.settingsStore = settingsStore;
        this.eventBus = eventBus;
        this.catalogClient = catalogClient;
    }

    public String getJsonUrl() throws AppCatalogException {
        return buildCatalogUrl("/json/");
    }

    /**
     * Null or empty JSON skips the parser and yields an immutable empty list; parser exceptions
     * propagate before any message is sent.
     */
    public List<AppCatalogEntry> loadEntries(String json) throws AppCatalogException {
        List<AppCatalogEntry> result = Collections.emptyList();
        if (null != json && !json.isEmpty()) {
            result = catalogClient.parseAppCatalog(json);
        }
        for (AppCatalogEntry entry : result) {
            entry.setNew(isNewEntry(entry));
        }
        // Posted on each call that gets this far, including one that produced an empty list.
        eventBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
        return result;
    }

    public String fetchJson() throws MobiControlException {
        return catalogClient.fetchJson(getJsonUrl());

    }

    /**
     * Example: a JSON URL of s/cat/json/abc and build 42 gives s/cat/json/abc?appid=42.
     */
    public String fetchAppJson(String build) throws MobiControlException {
        String url = getJsonUrl() + APP_ID_QUERY_PARAM + build;
        return catalogClient.fetchJson(url);
    }

    /**
     * A missing URL setting raises AppCatalogException, and every URL built here comes through
     * this method, so nothing is fetched without it.
     */
    private String getCatalogUrl() throws AppCatalogException {
        String catalogUrl = settingsStore.getValue(CATALOG_URL_FLAG).getString().orNull();
        if (catalogUrl == null) {
            throw new AppCatalogException("App Catalog URL not configured");
        }
        return catalogUrl;
    }

    /**
     * Example: catalog URL s/cat/abc and title a.b give s/cat/configureApp/abc/a.b; the title
     * keeps its dots and is not encoded.
     */
    private String buildConfigureUrl(AppCatalogEntry app) throws AppCatalogException {
        return buildCatalogUrl("/configureApp/").concat("/" + app.getAppTitle());
    }

    /**
     * The app's description from the catalog (the app catalog pane's details show it).
     */
    public String getDescription(String appId) throws AppCatalogException {
        // Delegates to the parser with this settings object as the second argument;
        // fetchAppJsonSafe makes the same call but swallows the exception.
        return catalogClient.getAppDescription(appId, this);
    }

    public UriParts getAppConfiguration(AppCatalogEntry app) throws AppCatalogException {
        return catalogClient.parseConfiguration(buildConfigureUrl(app));
    }

    /**
     * Zero when unset, as for the sort order and the new item count.
     */
    public int getSortFlag() {
        return settingsStore.getValue(SORT_FLAG).getInteger().or(0);
    }

    public void setSortFlag(int value) {
        settingsStore.setValue(SORT_FLAG, StorageValue.fromInt(value));
    }

    public int getSortOrderFlag() {
        return settingsStore.getValue(SORT_ORDER_FLAG).getInteger().or(0);
    }

    public void setSortOrderFlag(int value) {
        settingsStore.setValue(SORT_ORDER_FLAG, StorageValue.fromInt(value));
    }

    public int getFilterFlag() {
        // FILTER_ALL is returned when no filter flag has been stored.
        return settingsStore.getValue(FILTER_FLAG).getInteger().or(AppFilter.FILTER_ALL);
    }

    public void setFilterFlag(int value) {
        settingsStore.setValue(FILTER_FLAG, StorageValue.fromInt(value));
    }

    public void setEntriesCache(String json) {
        // The settings store ignores a null value: a null cache is removed.
        if (json == null) {
            settingsStore.deleteValue(ENTRIES_FLAG);
            return;
        }
        settingsStore.setValue(ENTRIES_FLAG, StorageValue.fromString(json));
    }

    public String getEntriesCache() {
        return settingsStore.getValue(ENTRIES_FLAG).getString().orNull();
    }

    /**
     * A missing stored version reads as EMPTY and a null version never matches, so an entry
     * without a version is new unless it is the latest version.
     */
    private boolean isFlagMatching(String name, String version) {
        String value = settingsStore.getValue(flagKey(name)).getString().or(EMPTY);

        return version != null && version.equals(value);
    }

    /**
     * New means the stored read version differs and the entry is not the latest. Example: stored
     * 1.0 with entry 1.1, not latest, gives true; stored 1.1 gives false.
     */
    private boolean isNewEntry(AppCatalogEntry entry) {
        return !isFlagMatching(entry.getAppTitle(), entry.getAppVersion()) && !entry.isLatestVersion();
    }

    @Override
    public int getNewItemCount() {
        return settingsStore.getValue(NEW_ITEM_COUNT_FLAG).getInteger().or(0);
    }

    public void setNewItemCount(int value) {
        settingsStore.setValue(NEW_ITEM_COUNT_FLAG, StorageValue.fromInt(value));
    }

    /**
     * Stores the current version as read, so the next loadEntries finds a match; a different
     * version later makes the entry new again unless it is the latest.
     */
    public void markAsRead(AppCatalogEntry entry) {
        SettingsKey settingKey = flagKey(entry.getAppTitle());
        StorageValue value = StorageValue.fromString(entry.getAppVersion());
        entry.setNew(false);
        settingsStore.setValue(settingKey, value);
        eventBus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED"));
    }

    public void clearSection() {
        settingsStore.deleteSection(APP_CATALOGUE_SECTION);
    }

    /**
     * Removes every dot from the title before using it as the key; a null title throws
     * NullPointerException from replaceAll.
     */
    public SettingsKey flagKey(String entry) {
        return SettingsKey.forSectionAndKey(APP_CATALOGUE_SECTION, entry.replaceAll(DOT_REGEX, EMPTY));
    }

    public boolean isForceApplyPermissions() {
        return settingsStore.getValue(FORCE_APPLY_PERMISSIONS_FLAG)
                .getBoolean()
                .or(false);
    }

    public void setForceApplyPermissions(boolean enabled) {
        settingsStore.setValue(FORCE_APPLY_PERMISSIONS_FLAG, StorageValue.fromBoolean(enabled));
    }

    /**
     * Inserts folder before the last path segment. Example: s/cat/abc with /json/ splits at the
     * last slash into s/cat and abc, giving s/cat/json/abc. A URL with no slash makes substring(0,
     * -1) throw StringIndexOutOfBoundsException.
     */
    private String buildCatalogUrl(String folder) throws AppCatalogException {
        String url = getCatalogUrl();
        int slash = url.lastIndexOf("/".charAt(0));
        String endUrl = url.substring(slash + 1);
        return url.substring(0, slash) + folder + endUrl;
    }

    /**
     * Only AppCatalogException is caught, logged and turned into EMPTY; runtime exceptions still
     * reach the caller.
     */
    public String fetchAppJsonSafe(String build) {
        try {
            return catalogClient.getAppDescription(build, this);
        } catch (AppCatalogException e) {
            LOGGER.error(EMPTY, e);
            return EMPTY;
        }
    }

    public FileRedirectSettings fetchRedirectSettings() {
        try {
            LOGGER.debug("downloading current file redirect settings from server");
            final String urlJson = catalogClient.fetchJson(getJsonUrl());
            // A missing XtHubClientSettingsUrl member makes getAsJsonPrimitive return null and
            // getAsString throw NullPointerException, and non-object JSON throws
            // IllegalStateException; both land in the catch below.
            final String settingsUrl = JsonParser.parseString(urlJson)
                    .getAsJsonObject()
                    .getAsJsonPrimitive("XtHubClientSettingsUrl")
                    .getAsString();

            // The second fetch goes to the URL named in the first response, not one built from the
            // catalog URL.
            final String settingsJson = this.catalogClient.fetchJson(settingsUrl);
            return FileRedirectSettings.fromJson(JsonParser.parseString(settingsJson).getAsJsonObject());
        } catch (RuntimeException | MobiControlException e) {
            LOGGER.error("failed to get settings from XtHubClientSettingsUrl", e);
            // Any runtime or fetch failure is logged and yields settings built from a new JsonObject
            // instead of an exception.
            return FileRedirectSettings.fromJson(new JsonObject());
        }
    }

}

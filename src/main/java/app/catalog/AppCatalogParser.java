/*
 * Turns app catalog JSON into AppCatalogEntry objects and answers two lookups that fetch JSON
 * through AppCatalogDownloader. parseAppCatalog and parseDisabledApps parse a whole document and
 * run each element of the "Apps" or "DisabledApps" array through parseApp. parseApp reads fields
 * with defaults, asks AppVersionChecker for the version state and assembles the entry.
 * parseConfiguration and getAppDescription download a document and pull one value out of it.
 * Schedules, network and Play restrictions, scripts and Snap configuration come from protected
 * hooks that return null or empty results here; the modules bind AppCatalogLoader in place of this
 * class.
 */
package app.catalog;

import com.google.common.base.Optional;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import app.storage2.PathProvider;
import app.shareddevice.errors.SyncException;
import app.snap.SnapAppInfo;
import app.codec.UriParts;
import app.codec.UriPartsFactory;
import app.util2.DateUtils2;
import app.util2.ParseUtils;
import app.util2.StringUnescaper;
import app.util2.StringUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;
import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppCatalogParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(AppCatalogParser.class);

    /**
     * Used only to give every entry the app catalog cache path.
     */
    private final PathProvider pathProvider;
    private final UriPartsFactory uriPartsFactory;
    private final AppCatalogDownloader downloader;
    private final AppVersionChecker versionChecker;

    @Inject
    public AppCatalogParser(PathProvider pathProvider, UriPartsFactory uriPartsFactory, AppCatalogDownloader downloader,
                            AppVersionChecker versionChecker) {
        this.pathProvider = pathProvider;
        this.uriPartsFactory = uriPartsFactory;
        this.downloader = downloader;
        this.versionChecker = versionChecker;
    }

    /**
     * Returns one entry per element of the named array, in array order; a missing, null or
     * non-array value gives an empty list and a warning. Each element must be a JSON object, since
     * Gson's getAsJsonObject throws for anything else.
     */
    private List<AppCatalogEntry> parseAppsArray(JsonObject updateObject, final String appsArrayName) {
        final JsonElement appsArray = updateObject.get(appsArrayName);

        int jsonArraySize = 0;
        if (appsArray != null && !appsArray.isJsonNull() && appsArray.isJsonArray()) {
            jsonArraySize = appsArray.getAsJsonArray().size();
        }

        // Presized to the array length, which is zero when the array is missing.
        final List<AppCatalogEntry> arry = new ArrayList<>(jsonArraySize);

        for (int i = 0; i < jsonArraySize; ++i) {
            final JsonObject appJsonObj = appsArray.getAsJsonArray().get(i).getAsJsonObject();
            arry.add(parseApp(appJsonObj));
        }

        if (jsonArraySize == 0) {
            LOGGER.warn("Unable to update AppCatalog - {} JsonArray is empty or null", appsArrayName);
        }

        LOGGER.debug("Number of Entries: {}", arry.size());

        return arry;
    }

    /**
     * These helpers treat a missing key and an explicit JSON null alike and return the default; a
     * value of the wrong kind is left to Gson's conversion.
     */
    private static boolean getBoolean(JsonObject obj, String jsonKey, boolean defaultValue) {
        final JsonElement val = obj.get(jsonKey);
        return val != null && !val.isJsonNull() ? val.getAsBoolean() : defaultValue;
    }

    protected static int getInt(JsonObject obj, String jsonKey, int defaultValue) {
        final JsonElement val = obj.get(jsonKey);
        return val != null && !val.isJsonNull() ? val.getAsInt() : defaultValue;
    }

    protected static String getString(JsonObject obj, String jsonKey, String defaultValue) {
        final JsonElement val = obj.get(jsonKey);
        return val != null && !val.isJsonNull() ? val.getAsString() : defaultValue;
    }

    /**
     * Checks through Preconditions that the key is present and non-null; if that check lets
     * execution continue, an empty string stands in for the missing value.
     */
    protected static String getRequiredString(JsonObject obj, String jsonKey) {
        final JsonElement val = obj.get(jsonKey);
        Preconditions.checkExpression(val != null && !val.isJsonNull());
        return val != null && !val.isJsonNull() ? val.getAsString() : "";
    }

    /**
     * Keeps only elements that carry both PermissionId and PermissionState, mapping the integer
     * state through PermissionDecision.fromNativeCode. A repeated PermissionId keeps the last
     * value, and a missing or non-array Permissions value gives an empty map.
     */
    private static Map<String, PermissionDecision> parsePermissions(JsonObject obj) {
        final Map<String, PermissionDecision> map = new HashMap<>();
        final JsonElement array = obj.get("Permissions");
        if (array != null && array.isJsonArray()) {
            for (final JsonElement perm : array.getAsJsonArray()) {
                final JsonObject json = perm.getAsJsonObject();
                if (json.has("PermissionId") && json.has("PermissionState")) {
                    map.put(json.get("PermissionId").getAsString(), PermissionDecision.fromNativeCode(json.get("PermissionState").getAsInt()));
                }
            }
        }
        return map;
    }

    /**
     * Copies the DelegatedScopes strings in order and drops empty ones, so ["a", "", "b"] becomes
     * ["a", "b"]; a missing or non-array value gives an empty list.
     */
    private static List<String> parseDelegatedScopes(JsonObject obj) {
        final List<String> list = new ArrayList<>();
        final JsonElement arr = obj.get("DelegatedScopes");
        if (arr != null && arr.isJsonArray()) {
            for (final JsonElement scope : arr.getAsJsonArray()) {
                final String scopeStr = scope.getAsString();
                if (!StringUtils.isEmpty(scopeStr)) {
                    list.add(scopeStr);
                }
            }
        }
        return list;
    }

    /**
     * Empty or null input is logged and yields an empty list rather than an exception, while
     * malformed JSON is rethrown as AppCatalogException. Only the top-level "Apps" array is read.
     */
    public List<AppCatalogEntry> parseAppCatalog(String appCatalogString) throws AppCatalogException {
        final List<AppCatalogEntry> result = new ArrayList<>();
        if (StringUtils.isEmpty(appCatalogString)) {
            LOGGER.error("Input Json is null or empty: {}", appCatalogString);
            return result;
        }
        try {
            final JsonObject appCatJsonObj = JsonParser.parseString(appCatalogString).getAsJsonObject();
            result.addAll(parseAppsArray(appCatJsonObj, "Apps"));
        } catch (JsonParseException ex) {
            LOGGER.error("Incoming Json is bad/malicious: {}", appCatalogString, ex);
            throw new AppCatalogException("unable to update AppCatalog, JSON is corrupt or not available", ex);
        }

        return result;
    }

    /**
     * Parses the specified JSON and give applications to be disabled.
     *
     * @return if the key associated with disabled apps does not exist returns {@code Optional.absent()} or else returns the
     * list of JSON objects present under that key.
     * @throws AppCatalogException if the input is not a valid JSON.
     */
    public Optional<List<AppCatalogEntry>> parseDisabledApps(String appCatalogString) throws AppCatalogException {
        final List<AppCatalogEntry> result = new ArrayList<>();
        try {
            final JsonObject appCatJsonObj = JsonParser.parseString(appCatalogString).getAsJsonObject();
            // A missing key gives absent, but a key holding null or an empty array gives
            // Optional.of an empty list, so callers can tell "no DisabledApps section" apart from
            // "nothing disabled".
            if (!appCatJsonObj.has("DisabledApps")) {
                return Optional.absent();
            }
            result.addAll(parseAppsArray(appCatJsonObj, "DisabledApps"));
        } catch (JsonParseException ex) {
            LOGGER.error("Incoming Json is bad/malicious: {}", appCatalogString, ex);
            throw new AppCatalogException("unable to update AppCatalog, JSON is corrupt or not available", ex);
        }
        return Optional.of(result);
    }


    /**
     * Fetches the JSON at the given URL and returns its configuration URI, if there is one.
     */
    public UriParts parseConfiguration(String url) throws AppCatalogException {
        // An empty URL short-circuits to null without any network call.
        if (StringUtils.isEmpty(url)) {
            return null;
        }

        // JSON parse errors, I/O errors and SyncException (the 501 case) are logged at debug level
        // and end in null, while other MobiControlException failures are rethrown wrapped. A null
        // result therefore means either no ConfigurationUri or one of those failures.
        try {
            final String json = fetchJson(url);
            if (!StringUtils.isEmpty(json)) {
                final String configUri = getString(JsonParser.parseString(json).getAsJsonObject(), "ConfigurationUri", null);
                if (configUri != null) {
                    // The stored value has its Java-style escapes undone before it is split into
                    // URI parts.
                    return uriPartsFactory.create(StringUnescaper.unescapeJava(configUri));
                }
            }
        } catch (JsonParseException | IOException | SyncException e) {
            LOGGER.debug("Exception", e);
        } catch (MobiControlException e) {
            throw new AppCatalogException(e.getMessage(), e);
        }

        return null;
    }


    /**
     * Fetches the catalog with "?appId=" appended to the configured JSON URL and scans "Apps" for
     * the first entry whose AppID equals appId. The result is "" when appId is empty, the download
     * is empty, nothing matches, the match has no Description, the JSON is malformed or the server
     * answers 501. Other download failures become AppCatalogException.
     */
    public String getAppDescription(final String appId, final AppCatalogSettings appCatSettings) throws AppCatalogException {

        String appDescription = "";

        if (appId == null || appId.isEmpty()) {
            LOGGER.warn("Unable to get description for the app, because the appId is null or empty");
            return "";
        }

        try {
            // appId is appended without URL encoding, so it is sent exactly as given.
            final String appCatalogJsonUrl = appCatSettings.getJsonUrl() + "?appId=" + appId;
            final String jsonCatalog = fetchJson(appCatalogJsonUrl);

            if (StringUtils.isEmpty(jsonCatalog)) {
                LOGGER.warn("Unable to update AppCatalog - {} appCatalogJsonObject is empty or null", jsonCatalog);
                return "";
            }

            final JsonObject appCatObj = JsonParser.parseString(jsonCatalog).getAsJsonObject();

            final JsonElement appNameJSon = appCatObj.get("Apps");


            int jsonArraySize = 0;
            if (appNameJSon != null && !appNameJSon.isJsonNull() && appNameJSon.isJsonArray()) {
                jsonArraySize = appNameJSon.getAsJsonArray().size();
            }

            for (int i = 0; i < jsonArraySize; ++i) {
                final JsonObject appJsonObj = appNameJSon.getAsJsonArray().get(i).getAsJsonObject();
                String id = getString(appJsonObj, "AppID", null);
                // appId is non-null here, so entries without an AppID (id is null) never match.
                if (appId.equals(id)) {
                    appDescription = getString(appJsonObj, "Description", "");
                    return appDescription;
                }
            }
            if (jsonArraySize == 0) {
                LOGGER.warn("Unable to update AppCatalog - {} JsonArray is empty or null", "Apps");
            }
        } catch (JsonParseException ex) {
            LOGGER.error("incoming Json is bad/malicious", ex);
        } catch (SyncException ex) {
            LOGGER.debug("No implementation exception", ex);
        } catch (MobiControlException ex) {
            throw new AppCatalogException(ex.getMessage(), ex);
        }

        return appDescription;
    }

    /**
     * Every download in this class goes through this one method, so overriding it replaces the
     * network fetch for all callers.
     */
    String fetchJson(String appCatalogJsonUri) throws MobiControlException {
        return downloader.download(appCatalogJsonUri);
    }

    /**
     * Each hook below returns null or an empty collection here, so entries built by this class
     * carry no Snap config, Play store id, schedules or scripts unless a subclass overrides the
     * hook.
     */
    protected SnapAppInfo createSnapConfig(JsonObject appJsonObj, String appId, String appName, String versionLabel) {
        return null;
    }

    @SuppressWarnings("UnusedDeclaration")
    protected String getPlayStoreId(JsonObject appJsonObj) {
        return null;
    }

    protected List<AppSchedule> parseAppRestrictions(JsonObject appJsonObj) {
        return new ArrayList<>();
    }


    protected Map<ScriptType, ApplicationScript> parseAppSettings(JsonObject appJsonObj) {
        return Collections.emptyMap();
    }

    /**
     * Builds one entry from an app JSON object. AppID and InstallURL go through getRequiredString,
     * Name defaults to "Unknown", boolean flags default to false, and unmapped Type strings fall
     * back to the consumer type through the downloader.
     */
    public AppCatalogEntry parseApp(JsonObject appJsonObj) {
        final String description = getString(appJsonObj, "Description", null);
        final String type = getString(appJsonObj, "Type", null);
        final AppType appType = downloader.toAppType(type);
        final String appId = getRequiredString(appJsonObj, "AppID");
        final boolean enforceAppVersion = getBoolean(appJsonObj, "EnforceAppVersion", false);
        final String versionLabel = getString(appJsonObj, "Version", null);
        LOGGER.debug("App Version: {}", versionLabel);


        // The checker gets the id, the raw label, the enforcement flag and the type; only
        // NOT_INSTALLED maps to NOT_INSTALLED, and every other state counts as INSTALLED.
        final VersionState versionState = versionChecker.getAppStatus(appId, versionLabel, enforceAppVersion, appType);
        final AppInstallState installState = versionState == VersionState.NOT_INSTALLED
                ? AppInstallState.NOT_INSTALLED : AppInstallState.INSTALLED;

        final List<String> screenshotUrls = downloader.parseScreenshotUrls(appJsonObj);
        final String iconUrl = getString(appJsonObj, "IconURL", null);
        final String vendor = getString(appJsonObj, "Vendor", null);
        // The raw label, which may be null, goes to the version checker, while the info object and
        // the Snap hook get this non-null form.
        String safeVersionLabel = versionLabel == null ? "" : versionLabel;
        final String appCatalogName = getString(appJsonObj, "Name", "Unknown");
        final String appUri = getRequiredString(appJsonObj, "InstallURL");
        final String appXtHubConfUri = getString(appJsonObj, "XtHubConfigURL", "");
        final boolean isMandatory = getBoolean(appJsonObj, "Mandatory", false);
        // Price and AppPriority arrive as strings; when they are missing or the ParseUtils helpers
        // report no value, they become 0.0 and 0, for example "3" gives priority 3 and a missing
        // AppPriority gives 0.
        final double price = ParseUtils.parseDouble(getString(appJsonObj, "Price", null)).or(0.0);
        final int priority = ParseUtils.parseInt(getString(appJsonObj, "AppPriority", null)).or(0);

        final String timestamp = getString(appJsonObj, "PolicyTimestamp", null);

        // PolicyTimestamp is ISO date text converted to epoch milliseconds; when it is missing or
        // fails to parse, the entry keeps 0.
        long epochTime = 0;

        if (timestamp != null) {
            try {
                final Date date = DateUtils2.parseIsoDate(timestamp);
                epochTime = date.getTime();
            } catch (ParseException e) {
                LOGGER.error("Failed to parse datetime", e);
            }
        }

        // Locale changeability is true exactly when ConfigurationUriTemplate is present and
        // non-empty.
        final boolean isAppLocaleChangeability = getString(appJsonObj, "ConfigurationUriTemplate", "").length() > 0;

        final AppGroup appGroup = new AppGroup(screenshotUrls, iconUrl);
        final AppCatalogInfo appCatInfo = new AppCatalogInfo(description, appId, vendor, isMandatory, price, appUri,
                appXtHubConfUri, safeVersionLabel, appCatalogName, isAppLocaleChangeability, enforceAppVersion);
        final Map<String, PermissionDecision> permissions = parsePermissions(appJsonObj);
        final List<String> delegatedScopes = parseDelegatedScopes(appJsonObj);
        // Type-specific parts are parsed only for the matching type and are otherwise empty or
        // null: schedules and network restriction for enterprise apps, Play restrictions for Play
        // apps, and Snap config for Snap apps.
        final List<AppSchedule> schedules = appType.isEnterpriseApp() ? parseAppRestrictions(appJsonObj) : new ArrayList<>();
        final NetworkRestriction networkRestriction = appType.isEnterpriseApp() ? parseRestriction(appJsonObj) : null;
        final RestrictionValues playRestrictions = appType.isPlayApp() ? parsePlayConfig(appJsonObj) : null;
        // The Play store id is looked up only when no Play restrictions were parsed, so an entry
        // never gets both from this method.
        final String playStoreId = playRestrictions == null ? getPlayStoreId(appJsonObj) : null;
        final boolean forceApply = getBoolean(appJsonObj, "ForceApply", false);
        final boolean autoLaunch = getBoolean(appJsonObj, "LaunchOnInstall", false);
        final Map<ScriptType, ApplicationScript> scripts = parseAppSettings(appJsonObj);
        final SnapAppInfo appInfo2 = appType.isSnapApp() ? createSnapConfig(appJsonObj, appId, appCatalogName, safeVersionLabel) : null;
        // A missing AppSource is passed to CatalogAppType.fromString as "".
        final CatalogAppType catalogAppType = CatalogAppType.fromString(getString(appJsonObj, "AppSource", ""));
        return new AppCatalogEntry(pathProvider.getAppCatCachePath(), appGroup, appCatInfo, appType, versionState,
                installState, permissions, scripts, schedules, priority, epochTime, delegatedScopes, false,
                playRestrictions, playStoreId, forceApply, autoLaunch, appInfo2, catalogAppType, networkRestriction);
    }

    @SuppressWarnings("UnusedDeclaration")
    protected NetworkRestriction parseRestriction(JsonObject appJsonObj) {
        return null;
    }

    @SuppressWarnings("UnusedDeclaration")
    protected RestrictionValues parsePlayConfig(JsonObject appJsonObj) {
        return null;
    }
}

/*
 * Turns the catalog JSON into entries for this agent: the base parser walks the document and calls
 * the hooks overridden here to read snap settings, the Play store id, schedule windows, scripts,
 * network rules and managed configuration values. parseAppCatalog then regroups the base result:
 * Play entries stay as they are, enterprise entries are reduced to one per package by
 * keepLatestVersions, and snap entries are appended last. Restriction value items are sent by
 * their "Type" string to the injected parser map, and many malformed or incomplete items are
 * skipped without failing the parse.
 */
package app.catalog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.codec.UriPartsFactory;
import app.snap.SnapAppInfo;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.appcontrol.PackageUpgradeHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

public final class AppCatalogLoader extends AppCatalogParser {
    public static final Companion companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(AppCatalogLoader.class);
    private static final String PRODUCT_CONFIGURATION_KEY = "ProductConfiguration";
    private static final String RESTRICTION_VALUES_KEY = "RestrictionValues";
    private static final String SCRIPTS_KEY = "Scripts";
    /**
     * Keyed by the "Type" string of a restriction value item; a type with no key is logged and
     * skipped, and a key mapped to null drops the item without a log.
     */
    private final Map<String, RestrictionParser> parserMap;

    @Inject
    public AppCatalogLoader(PathProvider environment, Map<String, RestrictionParser> restrictionValueParserMap, UriPartsFactory uriHolderProvider, AppCatalogDownloader appCatJsonProcessorHelper, AppVersionChecker appCatalogStateController) {
        super(environment, uriHolderProvider, appCatJsonProcessorHelper, appCatalogStateController);
        this.parserMap = restrictionValueParserMap;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public static final String getStringOrDefault(Companion companion, JsonObject jsonObject, String name, String defaultValue) {
            return companion.getOptionalString(jsonObject, name, defaultValue);
        }

        public static final boolean isAbsent(Companion companion, JsonElement element) {
            return companion.isMissingOrNull(element);
        }

        // x(): is JSON null, w(): is a JSON array
        private final boolean isMissingOrNull(JsonElement element) {
            // The sense is wider than the name: this also returns true for any present value that
            // is not an array, so callers treat a scalar or object where an array belongs as
            // absent.
            return element == null || element.isJsonNull() || !element.isJsonArray();
        }

        // v(): the element's value as a string
        private final String getOptionalString(JsonObject jsonObject, String name, String defaultValue) {
            // A missing member and a JSON-null member both fall back to defaultValue.
            return valueOr(jsonObject.get(name), defaultValue, element -> element.getAsString());
        }

        /**
         * Applies mapper only to a present, non-null element, so mappers never receive JSON null.
         */
        private final <T> T valueOr(JsonElement element, T defaultValue, Function1<? super JsonElement, ? extends T> mapper) {
            if (element != null && !element.isJsonNull()) {
                return mapper.invoke(element);
            }
            return defaultValue;
        }
    }

    /**
     * Returns null, dropping the rule, when the Operator code maps to UNKNOWN or the trimmed
     * pattern is empty; for example an SsidPattern of "  office " with a known operator yields a
     * rule holding "office" and the mode's value.
     */
    private final SsidPatternRule parseSsidRule(JsonObject jsonObject) {
        int matchMode = AppCatalogParser.getInt(jsonObject, "Operator", -1);
        StringMatchMode sMatchMode = StringMatchMode.Companion.fromValue(matchMode);
        if (sMatchMode == StringMatchMode.UNKNOWN) {
            return null;
        }
        String ssidPattern = AppCatalogParser.getString(jsonObject, "SsidPattern", "");
        // trims the pattern
        String ssidPattern2 = StringsKt.trim(ssidPattern).toString();
        if (ssidPattern2.length() != 0) {
            return new SsidPatternRule(ssidPattern2, sMatchMode.getValue());
        }
        return null;
    }

    /**
     * Builds a window only when From, To and DayOfWeek are all present; with any one missing it
     * returns null and the caller skips that window.
     */
    private final AppSchedule parseTimeWindow(JsonObject jsonObject) {
        // K(): the member as a JSON primitive
        JsonPrimitive primitive = jsonObject.getAsJsonPrimitive("From");
        AppSchedule appSchedule = null;
        String from = primitive != null ? primitive.getAsString() : null;
        JsonPrimitive primitive2 = jsonObject.getAsJsonPrimitive("To");
        String to = primitive2 != null ? primitive2.getAsString() : null;
        JsonPrimitive primitive3 = jsonObject.getAsJsonPrimitive("DayOfWeek");
        Integer dayOfWeek = primitive3 != null ? Integer.valueOf(primitive3.getAsInt()) : null;
        if (from != null && to != null && dayOfWeek != null) {
            appSchedule = new AppSchedule(from, to, ScheduleDay.Companion.findByCode(dayOfWeek.intValue()));
        }
        return appSchedule;
    }

    /**
     * Expects a JSON array, which the caller confirms through isAbsent; each item is looked up by
     * its "Type" (missing or null becomes "") and the matching parser's result is added in array
     * order. An item that is not an object makes getAsJsonObject throw, ending the whole parse.
     */
    private final RestrictionValues parseRestrictionValues(JsonElement restrictionValues) {
        JsonArray items = restrictionValues.getAsJsonArray();
        RestrictionValues restValues = new RestrictionValues();
        Iterator<JsonElement> it = items.iterator();
        while (it.hasNext()) {
            JsonObject item = it.next().getAsJsonObject();
            JsonElement element = item.get("Type");
            String type = (element == null || element.isJsonNull()) ? "" : element.getAsString();
            if (this.parserMap.containsKey(type)) {
                RestrictionParser parser = this.parserMap.get(type);
                BaseRestriction restValue = parser != null ? parser.parseRestriction(item) : null;
                if (restValue != null) {
                    restValues.add(restValue);
                }
            } else {
                LOG.warn("Skipped restriction item of unrecognized type '{}'", type);
            }
        }
        return restValues;
    }

    /**
     * Result order is every Play entry in its original order, then one enterprise entry per
     * distinct app title, then all snap entries; entries of none of these three types are dropped.
     * Example: [play A, enterprise B v1, snap C, enterprise B v2] becomes [A, B at the version
     * keepLatestVersions picks, C].
     */
    @Override
    public List<AppCatalogEntry> parseAppCatalog(String appCatalogJson) throws AppCatalogException {
        List<AppCatalogEntry> catAppsList = super.parseAppCatalog(appCatalogJson);
        // The sequences are lazy views over the same list and are re-filtered each time they are
        // iterated, so each can be consumed independently without copying.
        Sequence<AppCatalogEntry> catalogEntriesSeq = CollectionsKt.asSequence(catAppsList);
        Sequence<AppCatalogEntry> snapAppsSeq = SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isSnapApp());
        Sequence<AppCatalogEntry> enterpriseAppsSeq = SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isEnterpriseApp());
        Set<String> enterprisePkgSet = SequencesKt.toSet(SequencesKt.map(enterpriseAppsSeq, entry -> entry.getAppTitle()));
        List<AppCatalogEntry> playAppsList = SequencesKt.toMutableList(SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isPlayApp()));
        Map<String, List<AppCatalogEntry>> groupedEntriesMap = MapsKt.createMapBuilder();
        for (String packageName : enterprisePkgSet) {
            // Collects every enterprise entry sharing this app title; each group holds at least
            // one entry because the title came from that same sequence, which keepLatestVersions
            // requires.
            List<AppCatalogEntry> entries = SequencesKt.toList(SequencesKt.filter(enterpriseAppsSeq, entry -> Intrinsics.areEqual(entry.getAppTitle(), packageName)));
            groupedEntriesMap.put(packageName, entries);
        }
        // Appends the chosen enterprise entries to the mutable Play list in place.
        keepLatestVersions(playAppsList, MapsKt.build(groupedEntriesMap));
        // Snap entries are added after the enterprise ones and get no version filtering, so
        // repeated snap entries all remain.
        CollectionsKt.addAll(playAppsList, snapAppsSeq);
        return playAppsList;
    }

    /**
     * TenantId, InstanceId and RequiredMinimumSnapAgentVersion go through getRequiredString, while
     * VersionId defaults to "" and AppTypeId to 0; the numeric type id is passed as text, for
     * example 7 becomes "7".
     */
    @Override
    protected SnapAppInfo createSnapConfig(JsonObject jsonObject, String id, String title, String installedVersion) {
        String tenantId = AppCatalogParser.getRequiredString(jsonObject, "TenantId");
        String instanceId = AppCatalogParser.getRequiredString(jsonObject, "InstanceId");
        String versionId = AppCatalogParser.getString(jsonObject, "VersionId", "");
        int appTypeId = AppCatalogParser.getInt(jsonObject, "AppTypeId", 0);
        String requiredMinimumSnapAgentVersion = AppCatalogParser.getRequiredString(jsonObject, "RequiredMinimumSnapAgentVersion");
        String value = String.valueOf(appTypeId);
        // Argument order differs from the read order: the minimum agent version comes before
        // versionId, and title and the type text follow it.
        return new SnapAppInfo(id, tenantId, instanceId, requiredMinimumSnapAgentVersion, versionId, title, value, installedVersion);
    }

    /**
     * Returns the ProductConfiguration string, or null when it is missing, JSON null or empty.
     */
    @Override
    protected String getPlayStoreId(JsonObject jsonObject) {
        String productConfigId = Companion.getStringOrDefault(companion, jsonObject, PRODUCT_CONFIGURATION_KEY, "");
        if (productConfigId.length() > 0) {
            return productConfigId;
        }
        return null;
    }

    /**
     * Returns an empty list unless Schedule is an object holding a TimeWindows array; inside it,
     * non-object elements and windows lacking From, To or DayOfWeek are skipped, so a partly bad
     * schedule still yields its valid windows.
     */
    @Override
    protected List<AppSchedule> parseAppRestrictions(JsonObject jsonObject) {
        JsonElement scheduleElement = jsonObject.get("Schedule");
        // y(): is a JSON object
        JsonElement scheduleObj = scheduleElement != null && scheduleElement.isJsonObject() ? scheduleElement : null;
        if (scheduleObj != null) {
            JsonObject jsonObject2 = scheduleObj.getAsJsonObject();
            if (jsonObject2 != null) {
                JsonElement element = jsonObject2.get("TimeWindows");
                JsonElement windowsArray = element != null && element.isJsonArray() ? element : null;
                if (windowsArray != null) {
                    JsonArray timeWindows = windowsArray.getAsJsonArray();
                    if (timeWindows != null) {
                        List<JsonElement> objectElements = new ArrayList<>();
                        for (JsonElement timeWindow : timeWindows) {
                            if (timeWindow.isJsonObject()) {
                                objectElements.add(timeWindow);
                            }
                        }
                        List<AppSchedule> items = new ArrayList<>();
                        for (JsonElement timeWindow : objectElements) {
                            AppSchedule schedule = parseTimeWindow(timeWindow.getAsJsonObject());
                            if (schedule != null) {
                                items.add(schedule);
                            }
                        }
                        return items;
                    }
                }
            }
        }
        return CollectionsKt.emptyList();
    }

    /**
     * Returns an empty map when Scripts is missing, JSON null or not an array.
     */
    @Override
    protected Map<ScriptType, ApplicationScript> parseAppSettings(JsonObject jsonObject) {
        JsonElement scriptsElement = jsonObject.get(SCRIPTS_KEY);
        if (Companion.isAbsent(companion, scriptsElement)) {
            return MapsKt.emptyMap();
        }
        JsonArray scriptItems = scriptsElement.getAsJsonArray();
        Collection<Pair<ScriptType, ApplicationScript>> destination = new ArrayList<>();
        for (JsonElement element : scriptItems) {
            // Each script item must be an object; getAsJsonObject throws otherwise.
            JsonObject item = element.getAsJsonObject();
            Pair<ScriptType, ApplicationScript> script = null;
            // A missing ScriptType falls back to UNDEFINED's id, which the check below rejects.
            ScriptType type = ScriptType.Companion.fromId(AppCatalogParser.getInt(item, "ScriptType", ScriptType.UNDEFINED.getId()));
            String text = AppCatalogParser.getString(item, "ScriptText", "");
            String reference = AppCatalogParser.getString(item, "ReferenceId", "");
            // A script is kept only with a defined type, non-empty text and a non-empty reference
            // id.
            if (type != ScriptType.UNDEFINED) {
                if (text.length() != 0) {
                    if (reference.length() != 0) {
                        script = TuplesKt.to(type, new ApplicationScript(text, reference));
                    }
                }
            }
            if (script == null) {
                // Logs the type and whether text and reference were empty, never the script text
                // itself.
                LOG.debug("Skipped application script due to invalid script values {} {} {}", type, Boolean.valueOf(text.length() == 0), Boolean.valueOf(reference.length() == 0));
            }
            if (script != null) {
                destination.add(script);
            }
        }
        // When two items share a script type, toMap keeps the later one.
        return MapsKt.toMap(destination);
    }

    /**
     * Returns null when NetworkRestriction is not an object, its type is not a primitive, or the
     * type code maps to no NetworkRestrictionType; a missing or non-array SsidPatternRules gives
     * an empty rule list rather than null.
     */
    @Override
    protected NetworkRestriction parseRestriction(JsonObject jsonObject) {
        JsonElement networkRestrictionElement = jsonObject.get("NetworkRestriction");
        List<SsidPatternRule> list = null;
        JsonElement networkRestrictionObj = networkRestrictionElement != null && networkRestrictionElement.isJsonObject() ? networkRestrictionElement : null;
        if (networkRestrictionObj != null) {
            JsonObject jsonObject2 = networkRestrictionObj.getAsJsonObject();
            if (jsonObject2 != null) {
                JsonElement typeElement = jsonObject2.get("NetworkRestrictionType");
                // z(): is a JSON primitive
                JsonElement typePrimitive = typeElement != null && typeElement.isJsonPrimitive() ? typeElement : null;
                if (typePrimitive != null) {
                    // getAsInt on a non-numeric primitive such as "wifi" throws
                    // NumberFormatException.
                    int networkTypeValue = typePrimitive.getAsInt();
                    List<NetworkRestrictionType> networkType = NetworkRestrictionType.Companion.typesForCode(networkTypeValue);
                    // An empty type list is handled like an unknown code, and the whole
                    // restriction is dropped.
                    if (networkType.isEmpty()) {
                        networkType = null;
                    }
                    if (networkType == null) {
                        return null;
                    }
                    JsonElement ssidsArrayElement = jsonObject2.get("SsidPatternRules");
                    JsonElement ssidsArray = ssidsArrayElement != null && ssidsArrayElement.isJsonArray() ? ssidsArrayElement : null;
                    if (ssidsArray != null) {
                        JsonArray ssidElements = ssidsArray.getAsJsonArray();
                        if (ssidElements != null) {
                            List<JsonElement> objectElements = new ArrayList<>();
                            for (JsonElement element : ssidElements) {
                                if (element.isJsonObject()) {
                                    objectElements.add(element);
                                }
                            }
                            list = new ArrayList<>();
                            // Invalid rules are dropped one by one; an array holding only invalid
                            // rules gives an empty list, not null.
                            for (JsonElement element : objectElements) {
                                SsidPatternRule ssidRule = parseSsidRule(element.getAsJsonObject());
                                if (ssidRule != null) {
                                    list.add(ssidRule);
                                }
                            }
                        }
                    }
                    if (list == null) {
                        list = CollectionsKt.emptyList();
                    }
                    return new NetworkRestriction(networkType, list);
                }
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty collection, when RestrictionValues is missing, JSON null or not
     * an array; an array whose items are all skipped gives an empty RestrictionValues.
     */
    @Override
    protected RestrictionValues parsePlayConfig(JsonObject jsonObject) {
        JsonElement restrValuesElement = jsonObject.get(RESTRICTION_VALUES_KEY);
        if (Companion.isAbsent(companion, restrValuesElement)) {
            return null;
        }
        return parseRestrictionValues(restrValuesElement);
    }

    /**
     * For each package group, picks one entry by version and appends it to entries; the map is not
     * changed. An empty group throws UnsupportedOperationException.
     */
    public final void keepLatestVersions(List<AppCatalogEntry> entries, final Map<String, ? extends List<AppCatalogEntry>> entriesGroup) {
        for (Map.Entry<String, ? extends List<AppCatalogEntry>> group : entriesGroup.entrySet()) {
            Iterator<AppCatalogEntry> iterator = group.getValue().iterator();
            if (!iterator.hasNext()) {
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            AppCatalogEntry latestEntry = iterator.next();
            while (iterator.hasNext()) {
                AppCatalogEntry appCatalogEntry = iterator.next();
                // A candidate replaces the current pick unless compareVersions reports the current
                // one as greater, so among equal versions the last entry in the group wins.
                if (PackageUpgradeHelper.compareVersions(latestEntry.getAppVersion(), appCatalogEntry.getAppVersion()) > 0) {
                    continue;
                }
                latestEntry = appCatalogEntry;
            }
            entries.add(latestEntry);
        }
    }
}

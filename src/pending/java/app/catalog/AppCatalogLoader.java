package app.catalog;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.codec.UriPartsFactory;
import app.snap.AppInfo2;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.appcontrol.PackageUpgradeHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ub.g_2;
import ub.j_2;
import ub.m_2;
import ub.p_2;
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

/**
 * Adds to the base parser the JSON keys for schedules, scripts, network and restriction values,
 * and reduces enterprise entries to one per package. Restriction items go to the parser in
 * parserMap under the item's "Type".
 */
public final class AppCatalogLoader extends AppCatalogParser {
    public static final Companion companion = new Companion(null);
    private static final Logger LOG = LoggerFactory.getLogger(AppCatalogLoader.class);
    private static final String PRODUCT_CONFIGURATION_KEY = "ProductConfiguration";
    private static final String RESTRICTION_VALUES_KEY = "RestrictionValues";
    private static final String SCRIPTS_KEY = "Scripts";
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

        public static final String getStringOrDefault(Companion companion, m_2 jsonObject, String name, String defaultValue) {
            return companion.getOptionalString(jsonObject, name, defaultValue);
        }

        public static final boolean isAbsent(Companion companion, j_2 element) {
            return companion.isMissingOrNull(element);
        }

        // x(): is JSON null, w(): is a JSON array
        private final boolean isMissingOrNull(j_2 element) {
            // Any element that is not an array counts as absent, not only a missing or JSON null
            // one, so a "Scripts" or "RestrictionValues" object or string is ignored.
            return element == null || element.x() || !element.w();
        }

        // v(): the element's value as a string
        private final String getOptionalString(m_2 jsonObject, String name, String defaultValue) {
            return valueOr(jsonObject.H(name), defaultValue, element -> element.v());
        }

        /**
         * A missing member or a JSON null gives the default, and the mapper never runs on either.
         */
        private final <T> T valueOr(j_2 element, T defaultValue, Function1<? super j_2, ? extends T> mapper) {
            if (element != null && !element.x()) {
                return mapper.invoke(element);
            }
            return defaultValue;
        }
    }

    private final SsidPatternRule parseSsidRule(m_2 jsonObject) {
        // An Operator that maps to UNKNOWN drops the whole rule rather than falling back to some
        // mode.
        int matchMode = AppCatalogParser.getInt(jsonObject, "Operator", -1);
        StringMatchMode sMatchMode = StringMatchMode.Companion.fromValue(matchMode);
        if (sMatchMode == StringMatchMode.UNKNOWN) {
            return null;
        }
        String ssidPattern = AppCatalogParser.getString(jsonObject, "SsidPattern", "");
        // trims the pattern
        String ssidPattern2 = StringsKt.trim(ssidPattern).toString();
        // A pattern made only of spaces is empty after trimming and drops the rule, so "  " gives
        // null.
        if (ssidPattern2.length() != 0) {
            return new SsidPatternRule(ssidPattern2, sMatchMode.getValue());
        }
        return null;
    }

    /**
     * From, To and DayOfWeek are all required. If any one is missing, this returns null and the
     * caller skips that window.
     */
    private final AppSchedule parseTimeWindow(m_2 jsonObject) {
        // K(): the member as a JSON primitive
        p_2 primitive = jsonObject.K("From");
        AppSchedule appSchedule = null;
        String from = primitive != null ? primitive.v() : null;
        p_2 primitive2 = jsonObject.K("To");
        String to = primitive2 != null ? primitive2.v() : null;
        p_2 primitive3 = jsonObject.K("DayOfWeek");
        Integer dayOfWeek = primitive3 != null ? Integer.valueOf(primitive3.n()) : null;
        if (from != null && to != null && dayOfWeek != null) {
            appSchedule = new AppSchedule(from, to, ScheduleDay.Companion.fromValue(dayOfWeek.intValue()));
        }
        return appSchedule;
    }

    /**
     * The caller passes only an array here. A missing "Type" is looked up as "". Unknown types are
     * logged and skipped, and items whose parser returns null are also left out.
     */
    private final RestrictionValues parseRestrictionValues(j_2 restrictionValues) {
        g_2 items = restrictionValues.o();
        RestrictionValues restValues = new RestrictionValues();
        Iterator<j_2> it = items.iterator();
        while (it.hasNext()) {
            m_2 item = it.next().q();
            j_2 element = item.H("Type");
            String type = (element == null || element.x()) ? "" : element.v();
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

    @Override
    public List<AppCatalogEntry> parseAppCatalog(String appCatalogJson) throws AppCatalogException {
        // The result holds Play apps first, then one entry per enterprise package, then snap apps.
        // Entries of any other type are dropped.
        List<AppCatalogEntry> catAppsList = super.parseAppCatalog(appCatalogJson);
        Sequence<AppCatalogEntry> catalogEntriesSeq = CollectionsKt.asSequence(catAppsList);
        Sequence<AppCatalogEntry> snapAppsSeq = SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isSnapApp());
        Sequence<AppCatalogEntry> enterpriseAppsSeq = SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isEnterpriseApp());
        // The app title serves as the package name that enterprise entries are grouped by.
        Set<String> enterprisePkgSet = SequencesKt.toSet(SequencesKt.map(enterpriseAppsSeq, entry -> entry.getAppTitle()));
        List<AppCatalogEntry> playAppsList = SequencesKt.toMutableList(SequencesKt.filter(catalogEntriesSeq, entry -> entry.getType().isPlayApp()));
        Map<String, List<AppCatalogEntry>> groupedEntriesMap = MapsKt.createMapBuilder();
        for (String packageName : enterprisePkgSet) {
            // Every group has at least one entry because its key came from an entry, so
            // keepLatestVersions cannot hit an empty group from here.
            List<AppCatalogEntry> entries = SequencesKt.toList(SequencesKt.filter(enterpriseAppsSeq, entry -> Intrinsics.areEqual(entry.getAppTitle(), packageName)));
            groupedEntriesMap.put(packageName, entries);
        }
        keepLatestVersions(playAppsList, MapsKt.build(groupedEntriesMap));
        CollectionsKt.addAll(playAppsList, snapAppsSeq);
        return playAppsList;
    }

    @Override
    protected AppInfo2 createSnapConfig(m_2 jsonObject, String id, String title, String installedVersion) {
        // TenantId, InstanceId and RequiredMinimumSnapAgentVersion are required. VersionId
        // defaults to "". AppTypeId defaults to 0 and is passed on as text, so 0 becomes "0".
        String tenantId = AppCatalogParser.getRequiredString(jsonObject, "TenantId");
        String instanceId = AppCatalogParser.getRequiredString(jsonObject, "InstanceId");
        String versionId = AppCatalogParser.getString(jsonObject, "VersionId", "");
        int appTypeId = AppCatalogParser.getInt(jsonObject, "AppTypeId", 0);
        String requiredMinimumSnapAgentVersion = AppCatalogParser.getRequiredString(jsonObject, "RequiredMinimumSnapAgentVersion");
        String value = String.valueOf(appTypeId);
        return new AppInfo2(id, tenantId, instanceId, requiredMinimumSnapAgentVersion, versionId, title, value, installedVersion);
    }

    @Override
    protected String getPlayStoreId(m_2 jsonObject) {
        // A missing, JSON null or empty ProductConfiguration gives null, so no Play Store id is
        // set.
        String productConfigId = Companion.getStringOrDefault(companion, jsonObject, PRODUCT_CONFIGURATION_KEY, "");
        if (productConfigId.length() > 0) {
            return productConfigId;
        }
        return null;
    }

    @Override
    protected List<AppSchedule> parseAppRestrictions(m_2 jsonObject) {
        // If any level is missing or of the wrong JSON type, this returns an empty list. Inside
        // TimeWindows, elements that are not objects are skipped.
        j_2 scheduleElement = jsonObject.H("Schedule");
        // y(): is a JSON object
        j_2 scheduleObj = scheduleElement != null && scheduleElement.y() ? scheduleElement : null;
        if (scheduleObj != null) {
            m_2 jsonObject2 = scheduleObj.q();
            if (jsonObject2 != null) {
                j_2 element = jsonObject2.H("TimeWindows");
                j_2 windowsArray = element != null && element.w() ? element : null;
                if (windowsArray != null) {
                    g_2 timeWindows = windowsArray.o();
                    if (timeWindows != null) {
                        List<j_2> objectElements = new ArrayList<>();
                        for (j_2 timeWindow : timeWindows) {
                            if (timeWindow.y()) {
                                objectElements.add(timeWindow);
                            }
                        }
                        List<AppSchedule> items = new ArrayList<>();
                        for (j_2 timeWindow : objectElements) {
                            AppSchedule schedule = parseTimeWindow(timeWindow.q());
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

    @Override
    protected Map<ScriptType, ApplicationScript> parseAppSettings(m_2 jsonObject) {
        j_2 scriptsElement = jsonObject.H(SCRIPTS_KEY);
        if (Companion.isAbsent(companion, scriptsElement)) {
            return MapsKt.emptyMap();
        }
        g_2 scriptItems = scriptsElement.o();
        Collection<Pair<ScriptType, ApplicationScript>> destination = new ArrayList<>();
        for (j_2 element : scriptItems) {
            m_2 item = element.q();
            Pair<ScriptType, ApplicationScript> script = null;
            // A script is kept only if its type is defined and both ScriptText and ReferenceId are
            // non-empty. Anything else is logged at debug and left out.
            ScriptType type = ScriptType.Companion.fromId(AppCatalogParser.getInt(item, "ScriptType", ScriptType.UNDEFINED.getId()));
            String text = AppCatalogParser.getString(item, "ScriptText", "");
            String reference = AppCatalogParser.getString(item, "ReferenceId", "");
            if (type != ScriptType.UNDEFINED) {
                if (text.length() != 0) {
                    if (reference.length() != 0) {
                        script = TuplesKt.to(type, new ApplicationScript(text, reference));
                    }
                }
            }
            if (script == null) {
                LOG.debug("Skipped application script due to invalid script values {} {} {}", type, Boolean.valueOf(text.length() == 0), Boolean.valueOf(reference.length() == 0));
            }
            if (script != null) {
                destination.add(script);
            }
        }
        return MapsKt.toMap(destination);
    }

    @Override
    protected NetworkRestriction parseRestriction(m_2 jsonObject) {
        j_2 networkRestrictionElement = jsonObject.H("NetworkRestriction");
        List<SsidPatternRule> list = null;
        j_2 networkRestrictionObj = networkRestrictionElement != null && networkRestrictionElement.y() ? networkRestrictionElement : null;
        if (networkRestrictionObj != null) {
            m_2 jsonObject2 = networkRestrictionObj.q();
            if (jsonObject2 != null) {
                j_2 typeElement = jsonObject2.H("NetworkRestrictionType");
                // z(): is a JSON primitive
                j_2 typePrimitive = typeElement != null && typeElement.z() ? typeElement : null;
                if (typePrimitive != null) {
                    int networkTypeValue = typePrimitive.n();
                    List<NetworkRestrictionType> networkType = NetworkRestrictionType.Companion.fromValue(networkTypeValue);
                    if (networkType.isEmpty()) {
                        networkType = null;
                    }
                    if (networkType == null) {
                        return null;
                    }
                    j_2 ssidsArrayElement = jsonObject2.H("SsidPatternRules");
                    j_2 ssidsArray = ssidsArrayElement != null && ssidsArrayElement.w() ? ssidsArrayElement : null;
                    if (ssidsArray != null) {
                        g_2 ssidElements = ssidsArray.o();
                        if (ssidElements != null) {
                            List<j_2> objectElements = new ArrayList<>();
                            for (j_2 element : ssidElements) {
                                if (element.y()) {
                                    objectElements.add(element);
                                }
                            }
                            list = new ArrayList<>();
                            for (j_2 element : objectElements) {
                                SsidPatternRule ssidRule = parseSsidRule(element.q());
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

    @Override
    protected RestrictionValues parsePlayConfig(m_2 jsonObject) {
        j_2 restrValuesElement = jsonObject.H(RESTRICTION_VALUES_KEY);
        if (Companion.isAbsent(companion, restrValuesElement)) {
            // An absent value yields null, not an empty RestrictionValues.
            return null;
        }
        return parseRestrictionValues(restrValuesElement);
    }

    /**
     * Appends to entries the newest entry of each group, keeping group order.
     */
    public final void keepLatestVersions(List<AppCatalogEntry> entries, final Map<String, ? extends List<AppCatalogEntry>> entriesGroup) {
        for (Map.Entry<String, ? extends List<AppCatalogEntry>> group : entriesGroup.entrySet()) {
            Iterator<AppCatalogEntry> iterator = group.getValue().iterator();
            if (!iterator.hasNext()) {
                // Groups must be non-empty, otherwise this throws.
                throw new UnsupportedOperationException("Empty collection can't be reduced.");
            }
            AppCatalogEntry latestEntry = iterator.next();
            while (iterator.hasNext()) {
                AppCatalogEntry appCatalogEntry = iterator.next();
                // The current entry replaces the kept one unless the kept one compares strictly
                // newer, so among equal versions the later entry wins.
                if (PackageUpgradeHelper.compareVersions(latestEntry.getAppVersion(), appCatalogEntry.getAppVersion()) > 0) {
                    continue;
                }
                latestEntry = appCatalogEntry;
            }
            entries.add(latestEntry);
        }
    }
}

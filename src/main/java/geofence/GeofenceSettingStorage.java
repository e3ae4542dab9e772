/*
 * Reads the Geofencing settings section and turns its comma- and pipe-separated strings into fence
 * rules, fences and periodic schedules. Alert lists are stored per schedule number under
 * ScheduleAlerts, with index 0 for continuous geofencing. Fence entries under A carry a flag
 * character, a sort order and a label; fence vertices are under F, and schedule parameters are
 * under S_Android. loadAlerts builds FenceRule objects from the entries, createFences groups them
 * by fence id onto Fence objects whose vertices come from loadFence, and getPeriodicSchedules
 * converts FILETIME start and end values to epoch milliseconds. Runtime fence state lives in the
 * separate GeofenceSettings store, which this class only reads and hands out.
 */
package geofence;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;
import app.util2.ParseUtils;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceSettingStorage {
    public static final String DECIMAL_PATTERN = "###.######";
    public static final String SCHEDULE_KEY_NAME = "S_Android";

    private static final String GEOFENCING_SECTION = "Geofencing";
    /**
     * A FILETIME tick is 100 ns, so 10,000 ticks make one millisecond.
     */
    private static final long FILETIME_TICKS_PER_MS = 10_000L;
    private static final long MILLIS_PER_SECOND = 1000L;
    private static final String EMPTY = "";
    private static final String SEPARATOR = ",";
    private static final String FIELD_SEPARATOR = "|";
    /**
     * A fence entry whose first character equals this flag counts as enabled.
     */
    private static final String ENABLED_FLAG = "7";
    private static final String SEQUENCE_PREFIX = "SEQ=";

    private static final SettingsKey CURRENT_ALERTS_KEY = SettingsKey.of(GEOFENCING_SECTION, "CurrentAlerts");
    private static final SettingsKey CURRENT_RULES_KEY = SettingsKey.of(GEOFENCING_SECTION, "CurrentRules");
    private static final SettingsKey CURRENT_SCHEDULES_KEY = SettingsKey.of(GEOFENCING_SECTION, "CurrentSchedules");
    private static final SettingsKey FENCE_ENTRY_KEY = SettingsKey.of(GEOFENCING_SECTION, "A");
    private static final SettingsKey FENCE_VERTICES_KEY = SettingsKey.of(GEOFENCING_SECTION, "F");
    private static final SettingsKey SCHEDULE_ALERTS_KEY = SettingsKey.of(GEOFENCING_SECTION, "ScheduleAlerts");
    private static final SettingsKey SCHEDULE_PARAMS_KEY = SettingsKey.of(GEOFENCING_SECTION, SCHEDULE_KEY_NAME);


    private static final Logger LOG = LoggerFactory.getLogger(GeofenceSettingStorage.class);

    private final GeofenceSettings stateStore;
    private final SettingsStorage settingsStorage;

    @Inject
    public GeofenceSettingStorage(SettingsStorage settingsStorage, GeofenceSettings stateStore) {
        this.stateStore = stateStore;
        this.settingsStorage = settingsStorage;
    }

    /**
     * @return configured schedule IDs
     */
    private List<Integer> getScheduleIds() {
        final List<Integer> scheduleNumbers = new ArrayList<>();
        // An absent key gives an empty list. Entries that don't parse are logged and skipped, so
        // "1,x,3" yields [1, 3].
        final String storedSchedules = settingsStorage.getValue(CURRENT_SCHEDULES_KEY).asString().orNull();
        if (storedSchedules != null) {
            for (String s : storedSchedules.split(SEPARATOR)) {
                Optional<Integer> opt = ParseUtils.parseInt(s);
                if (opt.isPresent()) {
                    scheduleNumbers.add(opt.get());
                } else {
                    LOG.error("Unable to parse Integer: {} -- this period schedule will not be enforced! ", s);
                }
            }
        }
        return scheduleNumbers;
    }

    private static Optional<Long> parseTimestamp(String timestampString) {
        Optional<Long> ret = Optional.absent();
        // The value is parsed as a double and truncated to a long before dividing, so any
        // fractional part is dropped. For example, 5,000,000 ticks become 500 ms before the epoch
        // offset is subtracted.
        final Optional<Double> parsed = ParseUtils.parseDouble(timestampString);
        if (parsed.isPresent()) {
            // Windows FILETIME ticks (100 ns since 1601) to Unix epoch milliseconds
            ret = Optional.of(parsed.get().longValue() / FILETIME_TICKS_PER_MS - CommonConstants.FILETIME_EPOCH_OFFSET_MILLIS);
        }
        return ret;
    }

    private String[] getScheduleAlerts(int index) {
        final Optional<String> schedule = settingsStorage.getValue(SCHEDULE_ALERTS_KEY.withIndex(index)).asString();
        // A missing value becomes "" and splits to a single empty token, which loadAlerts skips as
        // blank.
        return schedule.or(EMPTY).split(SEPARATOR);
    }

    public void clearSettings() {
        settingsStorage.deleteSection(GEOFENCING_SECTION);
    }

    public GeofenceSettings getStateStore() {
        return stateStore;
    }

    public List<Fence> createFences(List<FenceRule> rules) {
        // Null and empty input both return an empty immutable list.
        if (rules == null || rules.isEmpty()) {
            return Collections.emptyList();
        }

        final ConcurrentHashMap<Integer, Fence> map = new ConcurrentHashMap<>();
        for (FenceRule rule : rules) {
            // Rules are grouped by fence id, so each fence is loaded only once and collects all of
            // its rules. Rules whose fence can't be loaded are dropped, and the result comes out
            // in the map's iteration order, not rule order.
            Fence fence = map.get(rule.getFenceId());
            if (fence == null) {
                fence = loadFence(rule.getFenceId());
                if (!Optional.fromNullable(fence).isPresent()) {
                    continue;
                }
                map.put(rule.getFenceId(), fence);
            }
            fence.addRule(rule);
        }
        return new ArrayList<>(map.values());
    }

    public Fence loadFence(int fenceId) {
        final Optional<String> fence = settingsStorage.getValue(FENCE_VERTICES_KEY.withIndex(fenceId)).asString();
        if (!fence.isPresent()) {
            LOG.warn("no fence found for id {}", fenceId);
            return null;
        }
        // Vertices are a flat list of latitude and longitude pairs. For example,
        // "45.1,-75.2,45.3,-75.4" gives two points, and a pair that doesn't parse is logged and
        // left out.
        final String[] temp = fence.get().split(SEPARATOR);
        final  List<GeoPoint> vertices = new ArrayList<>();
        for (int x = 0; x < temp.length; x = x + 2) {
            final Optional<Double> latitude = ParseUtils.parseDouble(temp[x]);
            final Optional<Double> longitude = ParseUtils.parseDouble(temp[x + 1]);
            if (latitude.isPresent() && longitude.isPresent()) {
                vertices.add(new GeoPoint(latitude.get(), longitude.get()));
            } else {
                LOG.warn("bad vertex for fence id {}", fenceId);
            }
        }
        // The fence is seeded with its stored cooldown or last geolocation (null when none) and
        // the store's edge-collision setting.
        final Fence result = new Fence(fenceId,
                stateStore,
                vertices,
                stateStore.getCooldownOrLastGeolocation(fenceId).orNull(),
                stateStore.isIgnoreEdgeCollisions());
        return result;
    }

    public int getFenceSortOrder(int fenceId) {
        final Optional<String> fence = settingsStorage.getValue(FENCE_ENTRY_KEY.withIndex(fenceId)).asString();
        if (!fence.isPresent()) {
            return -1;
        }
        final String entry = fence.get();

        // The sort order is the second pipe-separated field. For "7|3|Office", start becomes 2,
        // end is 3, and the result is 3; a missing entry, fewer than three fields, or a
        // non-integer all give -1.
        int start = entry.indexOf(FIELD_SEPARATOR);
        if (start == -1) {
            return -1;
        }
        ++start;
        int end = entry.indexOf(FIELD_SEPARATOR, start);
        if (end == -1) {
            return -1;
        }
        return ParseUtils.parseInt(entry.substring(start, end)).or(-1);
    }

    public List<GeofenceSchedule> getPeriodicSchedules() {
        final List<GeofenceSchedule> scheduleList = new ArrayList<>();
        for (Integer id : getScheduleIds()) {
            // Id 0 holds the continuous-geofence alerts, which are handled apart from periodic
            // schedules.
            if (id == 0) { //id 0 is for continuous geofencing
                continue;
            }
            final String unparsedSchedule = settingsStorage.getValue(SCHEDULE_PARAMS_KEY.withIndex(id)).asString().orNull();
            if (StringUtils.isNullOrEmpty(unparsedSchedule)) {
                LOG.error("[GeofenceSettingStorage]schedule {} had no parameters! This schedule is being ignored", id);
                continue;
            }

            // The parameters are start and end as FILETIME ticks and the period in seconds; a
            // period of 300 becomes 300,000 ms.
            final String[] parameters = unparsedSchedule.split(SEPARATOR);
            final Optional<Long> start = parseTimestamp(parameters[0]);
            final Optional<Long> end = parseTimestamp(parameters[1]);
            final Optional<Long> period = ParseUtils.parseLong(parameters[2]);
            // If any of the three values fails to parse, that schedule is logged and skipped while
            // the others are still built.
            if(start.isPresent() && end.isPresent() && period.isPresent()) {
                final GeofenceSchedule schedule = new GeofenceSchedule(id, start.get(), end.get(), period.get() * MILLIS_PER_SECOND);
                scheduleList.add(schedule);
            } else {
                LOG.error("[GeofenceSettingStorage]Could not create Geofence periodic schedule. startTime={} | endTime={} | period={}",
                        parameters[0],
                        parameters[1],
                        parameters[2]);
            }
        }
        return scheduleList;
    }

    public List<FenceRule> loadAlerts(int index) {
        final List<FenceRule> result = new ArrayList<>();
        final String[] alerts = getScheduleAlerts(index);

        for (String a : alerts) {
            a = a.trim();
            if (StringUtils.isBlank(a)) {
                continue;
            }
            // The first character of each token is dropped and the rest is parsed as the fence id,
            // so a token "x12" refers to fence 12.
            final Optional<Integer> fenceId = ParseUtils.parseInt(a.substring(1));
            if (!fenceId.isPresent()) {
                LOG.error("Could not parse Rule Index: {}", a.substring(1));
                continue;
            }
            final int sortOrder = getFenceSortOrder(fenceId.get());
            final boolean enabled = isFenceEnabled(fenceId.get());
            final Optional<String> label = getFenceLabel(fenceId.get());

            // Only fences that have a label become rules. A missing entry gives sort order -1 and
            // enabled false, but it also has no label, so it is left out.
            if (label.isPresent()) {
                result.add(new FenceRule(fenceId.get(), sortOrder, enabled, label.get()));
            }
        }
        return result;
    }

    public int getAlertCount() {
        final String alerts = settingsStorage.getValue(CURRENT_ALERTS_KEY).asString().or(EMPTY);
        if (alerts.length() == 0) {
            return 0;
        }
        // String.split drops trailing empty strings, so "1,2,," counts as 2.
        return alerts.split(SEPARATOR).length;
    }

    public Optional<String> getFenceLabel(int fenceId) {
        final Optional<String> fenceWrapper = settingsStorage.getValue(FENCE_ENTRY_KEY.withIndex(fenceId)).asString();

        if (!fenceWrapper.isPresent()) {
            return Optional.absent();
        }
        final String fence = fenceWrapper.get();
        // The label is everything after the last pipe. "7|3|Office" gives "Office", and an entry
        // ending in a pipe gives an empty label that is still present.
        final int i = fence.lastIndexOf(FIELD_SEPARATOR);
        if (i == -1 || i >= fence.length()) {
            return Optional.absent();
        }
        return Optional.of(fence.substring(i + 1));
    }

    /**
     * Maps each rule id listed under CurrentRules to its stored rule string,
     * with the leading sequence prefix removed.
     *
     * @return the rule strings keyed by rule id
     */
    public KeyValueStore loadRules() {
        final String allRuleIds = settingsStorage.getValue(CURRENT_RULES_KEY).asString().or(EMPTY);
        // Nothing listed under CurrentRules gives an empty store without reading the section.
        if (EMPTY.equals(allRuleIds)) {
            return new KeyValueStore();
        }
        final SettingsSection db = settingsStorage.getSection(GEOFENCING_SECTION);
        final String[] ruleIds = allRuleIds.split(SEPARATOR);
        final KeyValueStore store = new KeyValueStore();
        for (String ruleId : ruleIds) {
            // A rule id with no stored value maps to "". The first four characters, the length of
            // SEQ=, are removed only when the value is longer than that; a value of exactly "SEQ="
            // is kept as is.
            String rule = db.getEntry(ruleId).asString().or(EMPTY);
            if (rule.length() > SEQUENCE_PREFIX.length()) {
                rule = rule.substring(SEQUENCE_PREFIX.length());
            }
            store.putString(ruleId, rule);
        }
        return store;
    }

    public boolean isFenceEnabled(int fenceId) {
        final Optional<String> fenceWrapper = settingsStorage.getValue(FENCE_ENTRY_KEY.withIndex(fenceId)).asString();
        if (!fenceWrapper.isPresent()) {
            return false;
        }
        // Only the first character of the entry is compared, so "7|3|Office" is enabled and
        // "6|3|Office" is not.
        return ENABLED_FLAG.compareTo(fenceWrapper.get().substring(0, 1)) == 0;
    }

    public boolean hasAlerts() {
        return getAlertCount() > 0;
    }
}

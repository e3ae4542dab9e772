/*
 * Parses geofence state definitions from the "States" settings section into GeofenceStateData
 * keyed by state id, loading each referenced fence from the same section. loadStates must run
 * first, because it stores the section that loadFence reads. Fences are cached by numeric id in
 * fences and fencesById, so states that share a fence get the same Fence object. The caches
 * persist between loads until clear empties them, and getFences exposes the set to the engine.
 */
package alerts;

import app.settings.SettingsSection;
import app.settings.SettingsStorage;
import app.util2.KeyValueStore;

import com.google.inject.Inject;

import geofence.Fence;
import geofence.GeoPoint;
import geofence.GeofenceStateStorage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.Pair;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.TuplesKt;
import kotlin.text.StringsKt;

public final class GeofenceStatesLoader {
    /**
     * Set by loadStates; null until the first load.
     */
    private SettingsSection statesStorage;
    private final SettingsStorage settingsStorage;
    private final GeofenceStateStorage fenceStorage;
    private final Set<Fence> fences;
    private final Map<Integer, Fence> fencesById;
    private static final Logger logger = LoggerFactory.getLogger(GeofenceStatesLoader.class);

    public static final Companion Companion = new Companion();
    private static final String STATES_SECTION = "States";
    private static final String STATE_PREFIX = "State";

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public GeofenceStatesLoader(SettingsStorage settingsStorage) {
        this.settingsStorage = settingsStorage;
        this.fenceStorage = new GeofenceStateStorage(settingsStorage);
        this.fences = new LinkedHashSet<>();
        this.fencesById = new LinkedHashMap<>();
    }

    // Each fence id is one leading character followed by a number.
    private final boolean hasInvalidIds(List<String> list) {
        // An empty list counts as valid here; parseState rejects empty lists itself before calling
        // this.
        if (list != null && list.isEmpty()) {
            return false;
        }
        for (String fenceKey : list) {
            // Examples: "F12" passes, while "F", "" and "Fx" fail. Only the first character is
            // dropped, whatever it is.
            if (fenceKey.length() != 0) {
                String fenceNumber = fenceKey.substring(1);
                if (StringsKt.toIntOrNull(fenceNumber) != null) {
                    continue;
                }
            }
            return true;
        }
        return false;
    }

    private final Fence loadFence(String fenceKey) {
        // hasInvalidIds has already checked this suffix, so parseInt does not throw here. The
        // cache is keyed by the number alone, so "F12" and "G12" share one fence.
        String fenceNumber = fenceKey.substring(1);
        int fenceId = Integer.parseInt(fenceNumber);
        if (this.fencesById.keySet().contains(Integer.valueOf(fenceId))) {
            return this.fencesById.get(Integer.valueOf(fenceId));
        }
        SettingsSection settingsSection = this.statesStorage;
        // The fence definition is stored under the fence key itself in the States section, as a
        // comma-separated list of coordinate pairs.
        String vertices = settingsSection.getEntry(fenceKey).getString().or("");
        if (vertices.length() == 0) {
            logger.error("No fence found for fenceId {}", fenceKey);
            return null;
        }
        List<String> parts = StringsKt.split(vertices, new char[]{','}, false, 0);
        // An odd count means the last vertex is incomplete, so the whole fence is rejected. A
        // non-numeric part also rejects the fence.
        if (parts.size() % 2 == 1) {
            logger.error("Invalid fence: one of the vertices is missing a latitude or longitude {}", vertices);
            return null;
        }
        // Example: "43.6,-79.4,43.7,-79.3" gives four numbers and two points, (43.6, -79.4) and
        // (43.7, -79.3). A trailing comma adds an empty part, which makes the count odd.
        List<Double> coordinates = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        Iterator<String> it = parts.iterator();
        try {
            while (it.hasNext()) {
                coordinates.add(Double.valueOf(Double.parseDouble(it.next())));
            }
        } catch (NumberFormatException e) {
            logger.error("Invalid fence: one of the vertices is not a number {}", vertices);
            return null;
        }
        // Every chunk has two values here, because the count was checked to be even.
        Iterable<List<Double>> pairs = CollectionsKt.chunked(coordinates, 2);
        ArrayList<GeoPoint> points = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pairs, 10));
        for (List<Double> pair : pairs) {
            points.add(new GeoPoint(pair.get(0).doubleValue(), pair.get(1).doubleValue()));
        }
        // Each new fence gets its stored cooldown or last geolocation, or null when none is
        // stored, plus the shared edge-collision setting.
        Fence fence = new Fence(fenceId, this.fenceStorage, points, this.fenceStorage.getCooldownOrLastGeolocation(fenceId).orNull(), this.fenceStorage.isIgnoreEdgeCollisions());
        this.fences.add(fence);
        this.fencesById.put(Integer.valueOf(fenceId), fence);
        return fence;
    }

    private final Pair<String, GeofenceStateData> parseState(String details) {
        KeyValueStore keyValueStore = new KeyValueStore(details);
        String id = keyValueStore.getString("ID");
        // Other trigger types return null without logging.
        if (TriggerType.Companion.findByCode(keyValueStore.findInt("TYPE")) != TriggerType.GEOFENCE) {
            return null;
        }
        if (id == null || id.length() == 0) {
            logger.error("ID is missing: State Details: \"{}\"", details);
            return null;
        }
        Long inTime = keyValueStore.findLong("IN");
        Long outTime = keyValueStore.findLong("OUT");
        String fenceIdsValue = keyValueStore.getString("IDS");
        // Empty IDS text splits into one empty string, which hasInvalidIds rejects.
        List<String> fenceIds = fenceIdsValue != null ? StringsKt.split(fenceIdsValue, new char[]{','}, false, 0) : null;
        // Both IN and OUT must be present and positive.
        if (!(inTime != null && inTime.longValue() > 0 && outTime != null && outTime.longValue() > 0)) {
            logger.error("One of IN or OUT is null: State Details: \"{}\"", details);
            return null;
        }
        if (fenceIds != null && !fenceIds.isEmpty() && !hasInvalidIds(fenceIds)) {
            List<Fence> stateFences = new ArrayList<>();
            // Any fence that cannot be loaded rejects the whole state.
            for (String fenceKey : fenceIds) {
                Fence loadedFence = loadFence(fenceKey);
                if (loadedFence == null) {
                    logger.error("Invalid fence detected for fenceId {}", id);
                    return null;
                }
                stateFences.add(loadedFence);
            }
            return TuplesKt.to(id, new GeofenceStateData(inTime, outTime, CollectionsKt.toList(stateFences)));
        }
        logger.error("Fence Ids are missing or invalid: State Details: \"{}\"", details);
        return null;
    }

    public final void clear() {
        this.fences.clear();
        this.fencesById.clear();
    }

    public final Set<Fence> getFences() {
        return this.fences;
    }

    public final GeofenceStateStorage getFenceStorage() {
        return this.fenceStorage;
    }

    public final Map<String, GeofenceStateData> loadStates() {
        SettingsSection section = this.settingsStorage.getSection(STATES_SECTION);
        this.statesStorage = section;
        Set<String> keys = section.keySet();
        List<String> stateKeys = new ArrayList<>();
        for (String key : keys) {
            if (StringsKt.startsWith(key, STATE_PREFIX, false)) {
                stateKeys.add(key);
            }
        }
        List<Pair<String, GeofenceStateData>> parsedStates = new ArrayList<>();
        for (String key : stateKeys) {
            SettingsSection settingsSection = this.statesStorage;
            String details = settingsSection.getEntry(key).getString().or("");
            Pair<String, GeofenceStateData> parsedState = parseState(details);
            if (parsedState != null) {
                parsedStates.add(parsedState);
            }
        }
        // If two records share an id, the one parsed later wins.
        return MapsKt.toMap(parsedStates);
    }
}

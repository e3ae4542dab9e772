/*
 * Loads a stored priority configuration. The record named by a configuration id holds a JSON array
 * of entries, which are parsed, checked, sorted and turned into package or payload installables
 * grouped under that id. The checks run first: payload records must exist, blockedBy indexes must
 * be in range and must not point at a higher priority, and blockers must form no cycle. Only then
 * are entries sorted by priority and blocker dependency, so each blocker precedes what it blocks.
 * Failures come back as a Kotlin Result failure object rather than a thrown exception, so callers
 * test the returned Object with instanceof Result.Failure.
 */
package priority.install;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.inject.Inject;

import app.util3.BooleanKt;
import installation.InstallStatus;
import installation.InstallableType;
import app.script.RecordStore;
import app.script.ShebangException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PriorityConfigurationLoader {
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    /**
     * Serves both the configuration JSON and the payload records that parsing checks by id.
     */
    private final RecordStore recordModeStorage;
    private final PriorityInstallableParser priorityInstallableFactory;
    private final PriorityConfigurationStorage priorityConfigurationStorage;

    static {
        Logger log = LoggerFactory.getLogger(PriorityConfigurationLoader.class);
        Intrinsics.checkNotNullExpressionValue(log, "getLogger(...)");
        logger = log;
    }

    @Inject
    public PriorityConfigurationLoader(RecordStore recordModeStorage, PriorityInstallableParser priorityInstallableFactory, PriorityConfigurationStorage priorityConfigurationStorage) {
        Intrinsics.checkNotNullParameter(recordModeStorage, "recordModeStorage");
        Intrinsics.checkNotNullParameter(priorityInstallableFactory, "priorityInstallableFactory");
        Intrinsics.checkNotNullParameter(priorityConfigurationStorage, "priorityConfigurationStorage");
        this.recordModeStorage = recordModeStorage;
        this.priorityInstallableFactory = priorityInstallableFactory;
        this.priorityConfigurationStorage = priorityConfigurationStorage;
    }

    /**
     * Builds installables in list order and links each to the installables of its blockers. A
     * blocker is looked up only among installables already built, so every blocker must come
     * before its dependents; the BlockedByComparator sort in parseInstallables provides that
     * order. An entry missing from blockedByMap gets an empty blocker set.
     */
    private final List<Installable> createInstallables(Map<PriorityInstallableData, ? extends Set<PriorityInstallableData>> blockedByMap, List<PriorityInstallableData> entries) {
        // Holds every installable built so far, keyed by entry data; the blocker lookups read only
        // from it.
        Map installablesByData = new LinkedHashMap();
        ArrayList<Installable> installables = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(entries, 10));

        for (PriorityInstallableData data : entries) {
            Iterable blockedBy = (Set<PriorityInstallableData>) blockedByMap.get(data);
            Set blockedByInstallables;
            if (blockedBy != null) {
                Collection blockers = new ArrayList();

                for (PriorityInstallableData blockerData : (Iterable<PriorityInstallableData>) blockedBy) {
                    // A blocker that is not built yet means the order broke the blockers-first
                    // rule, and this is reported through Preconditions.fail.
                    if (installablesByData.get(blockerData) == null) {
                        Preconditions.fail("Dependency for entry " + data + " must be already defined before it: " + blockerData);
                    }

                    Installable blocker = (Installable) installablesByData.get(blockerData);
                    if (blocker != null) {
                        blockers.add(blocker);
                    }
                }

                blockedByInstallables = CollectionsKt.toSet((Iterable) blockers);
                if (blockedByInstallables == null) {
                    blockedByInstallables = SetsKt.emptySet();
                }
            } else {
                blockedByInstallables = SetsKt.emptySet();
            }

            InstallableType type = data.getInstallableType();
            Installable installable;
            // Only PACKAGE entries become PackageInstallable; every other type, PAYLOAD included,
            // becomes PayloadInstallable.
            if (type == InstallableType.PACKAGE) {
                installable = new PackageInstallable(data, blockedByInstallables);
            } else {
                installable = new PayloadInstallable(data, blockedByInstallables);
            }

            installablesByData.put(data, installable);
            installables.add(installable);
        }

        return installables;
    }

    /**
     * Maps every entry to the entries its blockedBy indexes point at, counted in parsed JSON
     * order. For example, with [A, B, C] and C's indexes [0, 0, 1], C maps to {A, B}, because the
     * repeated index collapses in the set. An entry with no indexes maps to an empty set, so every
     * entry is a key. It relies on validateEntries having run first.
     */
    private final Map<PriorityInstallableData, Set<PriorityInstallableData>> buildBlockedByMap(List<PriorityInstallableData> entries) {
        Map blockedByMap = new LinkedHashMap();

        for (PriorityInstallableData data : entries) {
            Iterable blockedByIndexes = data.getBlockedByIndexesList();
            Collection blockedBy = new ArrayList(CollectionsKt.collectionSizeOrDefault(blockedByIndexes, 10));

            for (Number i : (Iterable<Number>) blockedByIndexes) {
                blockedBy.add(entries.get(i.intValue()));
            }

            blockedByMap.put(data, CollectionsKt.toSet((Iterable) blockedBy));
        }

        return blockedByMap;
    }

    /**
     * Returns either the list of installables or a Kotlin Result failure, with Object carrying
     * both. The order of steps matters. Indexes are validated before buildBlockedByMap reads them.
     * Cycles are ruled out before sorting, because BlockedByComparator's recursive dependsOn would
     * not end on a cycle. Sorting must come before createInstallables, which needs blockers first.
     */
    private final Object parseInstallables(String content) {
        try {
            // Malformed text makes Gson throw JsonParseException. A top-level value that is not an
            // array, or an element that is not an object, makes it throw IllegalStateException.
            // Both become failures below.
            Iterable elements = JsonParser.parseString(content).getAsJsonArray();
            List parsed = CollectionsKt.createListBuilder();
            Intrinsics.checkNotNull(elements);

            for (JsonElement element : (Iterable<JsonElement>) elements) {
                PriorityInstallableParser parser = this.priorityInstallableFactory;
                JsonObject jsonObject = element.getAsJsonObject();
                Intrinsics.checkNotNullExpressionValue(jsonObject, "getAsJsonObject(...)");
                PriorityInstallableData data = parser.parse(jsonObject);
                // Only payload entries that carry a record id are checked against the record
                // store, and one missing record fails the whole configuration.
                if (data.getInstallableType() == InstallableType.PAYLOAD) {
                    String recordId = data.getRecordIdOrNull();
                    if (recordId != null) {
                        this.checkRecordExists(recordId);
                    }
                }

                parsed.add(data);
            }

            List<PriorityInstallableData> entries = CollectionsKt.build(parsed);
            this.validateEntries(entries);
            Map<PriorityInstallableData, Set<PriorityInstallableData>> blockedByMap = this.buildBlockedByMap(entries);
            this.checkCircularDependencies(blockedByMap, content);
            Comparator<PriorityInstallableData> blockedByComparator = new BlockedByComparator(blockedByMap);
            List<PriorityInstallableData> sortedInstallables = CollectionsKt.sortedWith(entries, blockedByComparator);
            Iterable installables = this.createInstallables(blockedByMap, sortedInstallables);
            Collection dataList = new ArrayList(CollectionsKt.collectionSizeOrDefault(installables, 10));

            for (Installable installable : (Iterable<Installable>) installables) {
                dataList.add(installable.getData());
            }

            logger.debug("installables: {}", dataList);
            return installables;
        } catch (JsonParseException exception) {
            return ResultKt.createFailure(new ShebangException(exception));
        } catch (IllegalStateException exception) {
            return ResultKt.createFailure(new ShebangException(exception));
        } catch (ShebangException exception) {
            return ResultKt.createFailure(exception);
        }
    }

    /**
     * Expects entries sorted by ascending priority. For entries A, B, C with priorities [1, 1, 2]
     * it returns {1: {}, 2: {A, B}}. Each snapshot is taken when its priority first appears,
     * before that entry is added, so each set holds only strictly lower priorities.
     */
    private final Map<Double, Set<PriorityInstallableData>> groupByPriority(List<PriorityInstallableData> entries) {
        Map groups = new LinkedHashMap();
        Set group = new LinkedHashSet();
        Double currentPriority = null;

        // Each priority maps to a snapshot of all entries seen before it.
        for (PriorityInstallableData data : entries) {
            if (!Intrinsics.areEqual(data.getPriorityValue(), currentPriority)) {
                // toSet copies the running group, so later additions leave stored snapshots
                // unchanged.
                groups.put(data.getPriorityValue(), CollectionsKt.toSet((Iterable) group));
                currentPriority = data.getPriorityValue();
            }

            group.add(data);
        }

        return groups;
    }

    /**
     * Returns true if the walk from entry pops entry itself a second time. An entry's successors are
     * its blockers plus every entry of lower priority taken from groupMap. When no cycle is found,
     * entry is added to checked.
     */
    private final boolean hasCycle(PriorityInstallableData entry, Map<PriorityInstallableData, ? extends Set<PriorityInstallableData>> blockedByMap, Set<PriorityInstallableData> checked, Map<Double, Set<PriorityInstallableData>> groupMap) {
        Set<PriorityInstallableData> visited = new LinkedHashSet();
        // The pending set is a LinkedHashSet, so the walk takes the earliest inserted element
        // first, and an element queued twice is held once.
        Set<PriorityInstallableData> stack = SetsKt.mutableSetOf(new PriorityInstallableData[]{entry});

        // Walks blockers and lower-priority entries; reaching the start entry again means a cycle.
        while (!stack.isEmpty()) {
            Iterator<PriorityInstallableData> iterator = stack.iterator();
            if (!iterator.hasNext()) {
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            }

            PriorityInstallableData current = iterator.next();
            stack.remove(current);
            // A node is expanded only on its first pop. The start entry is marked visited on its
            // first pop, so popping it again means some path led back to it.
            if (visited.contains(current)) {
                if (Intrinsics.areEqual(current, entry)) {
                    return true;
                }
                continue;
            }

            // Entries for which an earlier walk returned false are dropped without being expanded,
            // which saves repeated walks from redoing that work.
            if (!checked.contains(current)) {
                visited.add(current);
                Set<PriorityInstallableData> blockedBySet = blockedByMap.get(current);
                if (blockedBySet != null) {
                    stack.addAll(blockedBySet);
                }

                Set<PriorityInstallableData> groupSet = groupMap.get(current.getPriorityValue());
                if (groupSet == null) {
                    Preconditions.fail("Missing entry for priority " + current.getPriorityValue());
                    continue;
                }

                stack.addAll(groupSet);
            }
        }

        checked.add(entry);
        return false;
    }

    /**
     * Checks the indexes of each entry that has any, and throws ShebangException on the first bad
     * one.
     */
    private final void validateEntries(List<PriorityInstallableData> entries) throws ShebangException {
        for (PriorityInstallableData data : entries) {
            if (!data.getBlockedByIndexesList().isEmpty()) {
                this.validateBlockedByIndices(data, entries);
            }
        }
    }

    /**
     * Walks each entry in ascending priority order with hasCycle, sharing one checked set so that
     * later walks skip entries already cleared. On a cycle it throws with the raw configuration
     * text and each entry's blocker positions in this sorted list, which can differ from the JSON
     * indexes. For example, if the JSON lists A (priority 2, blockedBy [1]) and then B (priority
     * 1), the sorted list is [B, A], so A's blockers print as [0], not [1].
     */
    private final void checkCircularDependencies(Map<PriorityInstallableData, ? extends Set<PriorityInstallableData>> blockedByMap, String shebang) throws ShebangException {
        Set<PriorityInstallableData> checked = new LinkedHashSet();
        List<PriorityInstallableData> entries = CollectionsKt.sortedWith(CollectionsKt.toList(blockedByMap.keySet()), new PriorityComparator<>());
        Map<Double, Set<PriorityInstallableData>> groupMap = this.groupByPriority(entries);

        for (PriorityInstallableData entry : entries) {
            if (!checked.contains(entry) && this.hasCycle(entry, blockedByMap, checked, groupMap)) {
                List refs = new ArrayList();

                for (PriorityInstallableData e : entries) {
                    Iterable set = (Set<PriorityInstallableData>) blockedByMap.get(e);
                    if (set != null) {
                        Collection indexes = new ArrayList(CollectionsKt.collectionSizeOrDefault(set, 10));

                        for (PriorityInstallableData it : (Iterable<PriorityInstallableData>) set) {
                            indexes.add(entries.indexOf(it));
                        }

                        refs.add(indexes);
                    }
                }

                throw new ShebangException("Package dependencies and blockedBy entries form circular dependencies" + ", here is the priority configuration: " + shebang + ", here are the populated blockedBy arrays with package dependencies: " + refs);
            }
        }
    }

    /**
     * An index equal to or above the entry count is out of range. A blocker may share the entry's
     * priority or have a lower one, but not a higher one; an entry of priority 2 may name entries
     * of priority 2 or 1, never 3.
     */
    private final void validateBlockedByIndices(PriorityInstallableData entry, List<PriorityInstallableData> entries) throws ShebangException {
        for (Number number : entry.getBlockedByIndexesList()) {
            int ref = number.intValue();
            if (entries.size() <= ref) {
                throw new ShebangException("The value of blockedBy attribute is out of range: " + ref);
            }

            if (entries.get(ref).getPriorityValue() > entry.getPriorityValue()) {
                throw new ShebangException("The index " + ref + " in blockedBy array refers to an entry with a larger priority");
            }
        }
    }

    private final void checkRecordExists(String recordId) throws ShebangException {
        if (this.recordModeStorage.getRecordBlob(recordId) == null) {
            throw new ShebangException("Record: " + recordId + " not in storage");
        }
    }

    /**
     * Reads the configuration JSON stored under the id. A missing record yields a "not present"
     * failure, and a parse failure is passed on with its own exception. Otherwise the installables
     * are wrapped, together with the id, in an InstallableGroup.
     */
    public final Object getConfiguration(String configurationId) {
        Intrinsics.checkNotNullParameter(configurationId, "configurationId");
        String content = this.recordModeStorage.getRecordBlob(configurationId);
        if (content != null) {
            Object installables = this.parseInstallables(content);
            if (!(installables instanceof Result.Failure)) {
                List installableList = (List) installables;
                return new InstallableGroup(configurationId, installableList);
            }

            Throwable exception = (installables instanceof Result.Failure ? ((Result.Failure) installables).exception : null);
            if (exception != null) {
                return ResultKt.createFailure(exception);
            }

        }

        return ResultKt.createFailure(new ShebangException("Configuration Record : " + configurationId + " not present"));
    }

    /**
     * Returns null when no configuration id is saved, and otherwise the result of
     * getConfiguration. On success, each id of each installable gets the status saved for it,
     * while ids with no saved status keep the status they were built with.
     */
    public final Object loadCurrentConfiguration() {
        String configurationId = this.priorityConfigurationStorage.getConfigurationId();
        if (configurationId != null) {
            Object result = this.getConfiguration(configurationId);
            if (!(result instanceof Result.Failure)) {
                // Restores the statuses saved for each installable id.
                for (Installable installable : ((InstallableGroup) result).getInstallables()) {
                    for (String id : installable.getIds()) {
                        InstallStatus status = this.priorityConfigurationStorage.getStatus(id);
                        if (status != null) {
                            installable.setStatus(id, status);
                        }
                    }
                }
            }

            Throwable exception = (result instanceof Result.Failure ? ((Result.Failure) result).exception : null);
            if (exception != null) {
                ResultKt.createFailure(exception);
            }

            return result;
        }

        return null;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Orders entries by ascending priority. Within one priority, an entry without blockers comes
     * before one with blockers, and otherwise an entry that depends on the other, directly or
     * through further blockers, comes after it. Entries with neither relation compare as equal and
     * keep their input order, because sortedWith is stable.
     */
    public static final class BlockedByComparator implements Comparator<PriorityInstallableData> {
        private final Map<PriorityInstallableData, Set<PriorityInstallableData>> blockedByMap;

        public BlockedByComparator(Map<PriorityInstallableData, ? extends Set<PriorityInstallableData>> blockedByMap) {
            Intrinsics.checkNotNullParameter(blockedByMap, "blockedByMap");
            this.blockedByMap = (Map<PriorityInstallableData, Set<PriorityInstallableData>>) (Map) blockedByMap;
        }

        /**
         * True when other is among entry's blockers or, recursively, among theirs; with C blocked
         * by B and B blocked by A, dependsOn(C, A) finds A through B. The recursion keeps no
         * visited set, so it ends only because cycles were ruled out beforehand.
         */
        private final boolean dependsOn(PriorityInstallableData entry, PriorityInstallableData other) {
            Set<PriorityInstallableData> blockers = this.blockedByMap.get(entry);
            Boolean transitive = null;
            if (!BooleanKt.isTrue(blockers != null ? Boolean.valueOf(blockers.contains(other)) : null)) {
                Set<PriorityInstallableData> blockersToCheck = this.blockedByMap.get(entry);
                if (blockersToCheck != null) {
                    boolean found = false;

                    for (PriorityInstallableData blocker : blockersToCheck) {
                        if (this.dependsOn(blocker, other)) {
                            found = true;
                            break;
                        }
                    }

                    transitive = found;
                }

                if (!BooleanKt.isTrue(transitive)) {
                    return false;
                }
            }

            return true;
        }

        @Override
        public int compare(PriorityInstallableData data1, PriorityInstallableData data2) {
            Intrinsics.checkNotNullParameter(data1, "data1");
            Intrinsics.checkNotNullParameter(data2, "data2");
            double priority1 = data1.getPriorityValue();
            double priority2 = data2.getPriorityValue();
            Set<PriorityInstallableData> blockedBySet1 = this.blockedByMap.get(data1);
            if (blockedBySet1 == null) {
                blockedBySet1 = SetsKt.emptySet();
            }

            Set<PriorityInstallableData> blockedBySet2 = this.blockedByMap.get(data2);
            if (blockedBySet2 == null) {
                blockedBySet2 = SetsKt.emptySet();
            }

            if (priority1 == priority2) {
                // The empty-blocker rule is checked before dependency, so within one priority an
                // entry with blockers always compares after one without.
                if (blockedBySet1.isEmpty() && !blockedBySet2.isEmpty()) {
                    return -1;
                } else if (blockedBySet2.isEmpty() && !blockedBySet1.isEmpty()) {
                    return 1;
                } else if (this.dependsOn(data1, data2)) {
                    return 1;
                } else {
                    return this.dependsOn(data2, data1) ? -1 : 0;
                }
            } else {
                return Double.compare(priority1, priority2);
            }
        }
    }
}

/*
 * Tracks install progress for one prioritized unit that covers one or more ids, wrapping its data
 * and the set of units that block it. The constructor seeds a mutable per-id status map with
 * UNDEFINED. Setters overwrite one entry or all of them. getOverallStatus folds the map into a
 * single status, which isFinished, hasUndefinedBlocker and the other queries rely on. Equality
 * comes only from the data and the runtime class, so status changes never affect equality or
 * hashing, and subclasses supply isReady.
 */
package priority.install;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import installation.InstallStatus;
import installation.InstallableType;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.ranges.RangesKt;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public abstract class Installable {
    public static final Companion Companion = new Companion(null);
    public static final double MAX_PRIORITY = Double.MAX_VALUE;
    private final PriorityInstallableData data;
    private Map<String, InstallStatus> statuses;
    private String userActionMessage;

    /**
     * Units this one is blocked by; the constructor stores the caller's set itself, so later
     * changes to that set show up here.
     */
    private final Set<Installable> blockedBy;

    public static final class Companion {
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    public abstract boolean isReady();

    protected Installable(PriorityInstallableData priorityInstallableData, Set<? extends Installable> blockedBy) {
        Intrinsics.checkNotNullParameter(priorityInstallableData, "data");
        Intrinsics.checkNotNullParameter(blockedBy, "blockedBy");
        this.data = priorityInstallableData;
        // The unchecked cast only narrows the wildcard element type; the same set object is kept.
        this.blockedBy = (Set<Installable>) blockedBy;
        // The status map is sized from the id count through Kotlin's mapCapacity and never below
        // 16 slots.
        Set<String> ids = getIds();
        // Every id starts out with an undefined status
        Map<String, InstallStatus> result = new LinkedHashMap<>(RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ids, 10)), 16));
        for (String id : ids) {
            result.put(id, InstallStatus.UNDEFINED);
        }
        this.statuses = TypeIntrinsics.asMutableMap(result);
    }

    public final PriorityInstallableData getData() {
        return this.data;
    }

    public final Set<String> getIds() {
        return this.data.getIdSet();
    }

    public final InstallableType getType() {
        return this.data.getInstallableType();
    }

    public final Set<Installable> getBlockedBy() {
        return this.blockedBy;
    }

    public final double getPriority() {
        return this.data.getPriorityValue();
    }

    public final String getUserActionMessage() {
        return this.userActionMessage;
    }

    /**
     * Two units are equal when they have the same runtime class and equal data; statuses, blockers
     * and the message are ignored, so a unit keeps its identity in sets while its status changes.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Installable) || !Intrinsics.areEqual(getClass(), other.getClass())) {
            return false;
        }
        if (!Intrinsics.areEqual(this.data, ((Installable) other).data)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only the data, matching what equals compares.
     */
    public int hashCode() {
        return this.data.hashCode();
    }

    public final boolean isWaitingForUser() {
        // Only the status of the first id in iteration order is read; CollectionsKt.first throws
        // NoSuchElementException if the id set is empty.
        InstallStatus status = this.statuses.get(CollectionsKt.first(getIds()));
        return status == InstallStatus.PENDING_USER_ACTION || status == InstallStatus.DEFERRED;
    }

    public final boolean isBlocker() {
        return this.data.isBlockerFlag();
    }

    public final boolean isFinished() {
        // SUCCESS_WAIT_UNTIL_RESTART does not count as finished until completeAfterRestart turns
        // it into SUCCESS.
        return getOverallStatus() == InstallStatus.SUCCESS || getOverallStatus() == InstallStatus.FAILURE;
    }

    public final boolean hasUndefinedBlocker() {
        Set<Installable> blockers = this.blockedBy;
        // An empty blocker set means nothing is undefined; otherwise the result is true as soon as
        // any blocker's overall status is still UNDEFINED.
        if (blockers != null && blockers.isEmpty()) {
            return false;
        }
        Iterator<Installable> it = blockers.iterator();
        while (it.hasNext()) {
            if (it.next().getOverallStatus() == InstallStatus.UNDEFINED) {
                return true;
            }
        }
        return false;
    }

    public final boolean matchesTypeAndId(InstallableType type, String id) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(id, "id");
        // This checks the status map's keys, which start as the ids but also gain any extra id
        // passed to setStatus.
        return getType() == type && this.statuses.containsKey(id);
    }

    /**
     * Any FAILURE returns at once; after that the order is UNDEFINED, SUCCESS_WAIT_UNTIL_RESTART,
     * PENDING_USER_ACTION, DEFERRED, and SUCCESS when none of those flags is set. For example,
     * {SUCCESS, DEFERRED, PENDING_USER_ACTION} gives PENDING_USER_ACTION, {UNDEFINED, FAILURE}
     * gives FAILURE, and an empty map gives SUCCESS.
     */
    public final InstallStatus getOverallStatus() {
        boolean undefinedPresent = false;
        boolean waitUntilRestartPresent = false;
        boolean pendingActionPresent = false;
        boolean deferredPresent = false;
        Collection<InstallStatus> values = this.statuses.values();
        Iterator<InstallStatus> it = values.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            InstallStatus next = it.next();
            if (next == InstallStatus.FAILURE) {
                return InstallStatus.FAILURE;
            }
            if (next == InstallStatus.UNDEFINED) {
                undefinedPresent = true;
            } else if (next == InstallStatus.PENDING_USER_ACTION) {
                pendingActionPresent = true;
            } else if (next == InstallStatus.DEFERRED) {
                deferredPresent = true;
            } else if (next == InstallStatus.SUCCESS_WAIT_UNTIL_RESTART) {
                waitUntilRestartPresent = true;
            }
        }
        if (undefinedPresent) {
            return InstallStatus.UNDEFINED;
        }
        if (waitUntilRestartPresent) {
            return InstallStatus.SUCCESS_WAIT_UNTIL_RESTART;
        }
        if (pendingActionPresent) {
            return InstallStatus.PENDING_USER_ACTION;
        }
        if (deferredPresent) {
            return InstallStatus.DEFERRED;
        }
        return InstallStatus.SUCCESS;
    }

    public final boolean isIncomplete(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        InstallStatus status = this.statuses.get(id);
        // An id with no entry yields null and so counts as not incomplete.
        return status == InstallStatus.UNDEFINED || status == InstallStatus.PENDING_USER_ACTION || status == InstallStatus.DEFERRED;
    }

    public final void completeAfterRestart() {
        Iterator<String> it = getIds().iterator();
        while (it.hasNext()) {
            String id = it.next();
            // Only ids from the data are promoted; every other status stays as it is.
            if (this.statuses.get(id) == InstallStatus.SUCCESS_WAIT_UNTIL_RESTART) {
                this.statuses.put(id, InstallStatus.SUCCESS);
            }
        }
    }

    public final void setUserActionMessage(String message) {
        this.userActionMessage = message;
    }

    public final void setStatus(String id, InstallStatus status) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(status, "status");
        // put adds the id if it is not yet a key, and that extra key then takes part in
        // getOverallStatus.
        this.statuses.put(id, status);
    }

    public final void setStatusWithMessage(String id, InstallStatus status, String message) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(status, "status");
        // The message is stored only for PENDING_USER_ACTION, before the status is set; any other
        // status leaves the previous message in place.
        if (status == InstallStatus.PENDING_USER_ACTION) {
            this.userActionMessage = message;
        }
        setStatus(id, status);
    }

    public final void setAllStatuses(InstallStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        // Iterates the data's ids, so keys added only through setStatus keep their old status.
        Iterator<String> it = getIds().iterator();
        while (it.hasNext()) {
            String id = it.next();
            setStatus(id, status);
        }
    }
}

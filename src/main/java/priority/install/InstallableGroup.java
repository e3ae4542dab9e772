/*
 * Holds a named list of units, sorted by the caller, and offers indexed, ranged and id-based
 * lookup over it. Emptiness and size are computed once, from the list given at construction.
 */
package priority.install;

import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;
import java.util.List;

public final class InstallableGroup {
    private final String groupId;
    private final List<Installable> installables;
    private final boolean isEmpty;
    private final int size;

    public InstallableGroup(String id, List<? extends Installable> sortedInstallables) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(sortedInstallables, "sortedInstallables");
        this.groupId = id;
        this.installables = (List<Installable>) sortedInstallables;
        this.isEmpty = sortedInstallables.isEmpty();
        this.size = sortedInstallables.size();
    }

    public final String getGroupId() {
        return this.groupId;
    }

    public final List<Installable> getInstallables() {
        return this.installables;
    }

    public final boolean isEmpty() {
        return this.isEmpty;
    }

    public final int getSize() {
        return this.size;
    }

    public final Installable getInstallable(int index) {
        return this.installables.get(index);
    }

    /**
     * Returns a subList view from 'from' inclusive to 'to' exclusive; for example, 1 and 3 give
     * the second and third units. Bounds outside 0..size, or from greater than to, throw
     * IndexOutOfBoundsException.
     */
    public final List<Installable> getInstallablesInRange(int from, int to) {
        return this.installables.subList(from, to);
    }

    /**
     * Returns the first unit in list order whose id set contains the id, or null when none does.
     */
    public final Installable findInstallableWithId(String id) {
        Object match;
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Installable> it = this.installables.iterator();
        while (true) {
            if (!it.hasNext()) {
                match = null;
                break;
            }
            match = it.next();
            Installable installable = (Installable) match;
            if (installable.getIds().contains(id)) {
                break;
            }
        }
        return (Installable) match;
    }
}

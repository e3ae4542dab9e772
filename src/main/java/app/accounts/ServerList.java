/*
 * Mutable list of deployment servers with ordering helpers used to pick which server to connect
 * to. sorted and sortedWithFirst return new lists and leave this one unchanged, while add, addAll,
 * clear and shuffle change it in place. Equality and hash code ignore order. firstPreferred picks
 * the lowest priority number among non-backup servers and falls back to backups.
 */
package app.accounts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import kotlin.collections.CollectionsKt;

public final class ServerList implements Iterable<DeploymentServer> {

    /**
     * Single Factory instance through which empty and of build lists.
     */
    public static final ServerList.Factory FACTORY = new ServerList.Factory();
    private final List<DeploymentServer> servers;

    public ServerList(Collection<DeploymentServer> source) {
        // Copies the source, so later changes to that collection do not reach this list.
        this.servers = new ArrayList<>(source);
    }

    public static final ServerList empty() {
        return ServerList.FACTORY.createEmpty();
    }

    public static final ServerList of(Collection<DeploymentServer> list) {
        return ServerList.FACTORY.create(list);
    }

    private static final int compareByPriority(DeploymentServer lhs, DeploymentServer rhs) {
        // Lower priority numbers sort first. For lhs 2 and rhs 0 the result is 2, which places the
        // 0 first.
        return lhs.getPriority() - rhs.getPriority();
    }

    // Lists are equal when they have the same size and every server of this list is in the other one.
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        boolean allContained = true;
        if (this == other) {
            return true;
        } else if (other != null && ServerList.class == other.getClass()) {
            ServerList otherList = (ServerList) other;
            // A size mismatch answers false before any membership checks.
            if (this.servers.size() != otherList.servers.size()) {
                return false;
            } else {
                for (DeploymentServer server : this.servers) {
                    if (!otherList.contains(server)) {
                        allContained = false;
                        break;
                    }
                }

                result = allContained;
            }
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the set of servers, so the value ignores order, in line with equals.
        return new HashSet<>(this.servers).hashCode();
    }

    @Override
    public Iterator<DeploymentServer> iterator() {
        return this.servers.iterator();
    }

    public final DeploymentServer get(int index) {
        return this.servers.get(index);
    }

    /**
     * Returns null only for an empty list. A list holding only backup servers still yields the
     * backup with the lowest priority number. Ties keep list order because the sort is stable.
     */
    public final DeploymentServer firstPreferred() {
        ServerList serverlist = this.withoutExcluded();
        if (serverlist.isEmpty()) {
            if (this.isEmpty()) {
                return null;
            } else {
                serverlist = this.sorted();
                return serverlist.get(0);
            }
        } else {
            serverlist = serverlist.sorted();
            return serverlist.get(0);
        }
    }

    /**
     * Returns a new list of the non-backup servers in their current order.
     */
    public final ServerList withoutExcluded() {
        final ServerList.Factory factory = ServerList.FACTORY;
        final Collection<DeploymentServer> filtered = new ArrayList<>();
        for (DeploymentServer server : this.servers) {
            if (!server.isBackup()) {
                filtered.add(server);
            }
        }

        return factory.create(filtered);
    }

    public final Collection<DeploymentServer> asReadOnlyList() {
        // A read-only view, not a copy, so later changes to this list show through it.
        return Collections.unmodifiableList(this.servers);
    }

    // Orders the preferred server before all others.
    private static final int compareToPivot(DeploymentServer prefer, DeploymentServer lhs, DeploymentServer rhs) {
        // Returns -1 when lhs is the preferred server and 1 when rhs is; any other pair compares
        // as equal.
        return Objects.equals(prefer, lhs) ? -1 : (Objects.equals(prefer, rhs) ? 1 : 0);
    }

    public final void clear() {
        this.servers.clear();
    }

    public final void addAll(ServerList serverList) {
        this.servers.addAll(serverList.asReadOnlyList());
    }

    public final void add(DeploymentServer server) {
        this.servers.add(server);
    }

    public final boolean contains(DeploymentServer server) {
        return this.servers.contains(server);
    }

    public final boolean isEmpty() {
        return this.servers.isEmpty();
    }

    public final void shuffle() {
        // Uses the default random source, so the order differs from call to call.
        Collections.shuffle(this.servers);
    }

    public final ServerList sorted() {
        final List<DeploymentServer> list = new ArrayList<>(this.servers);
        // The sort is stable, so servers with the same priority keep their current relative order.
        kotlin.collections.CollectionsKt.sortWith(list, (lhs, rhs) -> compareByPriority(lhs, rhs));
        return new ServerList(list);
    }

    public final int size() {
        return this.servers.size();
    }

    public final ServerList sortedWithFirst(DeploymentServer prefer) {
        final ArrayList<DeploymentServer> list = new ArrayList<>(this.servers);
        // The stable sort keeps every other server in its existing order. If prefer is not in the
        // list, the copy keeps the original order.
        kotlin.collections.CollectionsKt.sortWith(list, (lhs, rhs) -> compareToPivot(prefer, lhs, rhs));
        return new ServerList(list);
    }

    public static final class Factory {
        public final ServerList createEmpty() {
            return new ServerList(new ArrayList<>());
        }

        public final ServerList create(Collection<DeploymentServer> source) {
            return new ServerList(source);
        }

        private Factory() {
        }
    }
}

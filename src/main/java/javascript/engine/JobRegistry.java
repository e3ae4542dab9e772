/*
 * Keeps, for each scope, the futures of work scheduled for it, each tagged with a type and a
 * unique id. JavaScriptExecutor registers every job and timeout. After a successful run it calls
 * removeCompleted and then isLastInvocation to decide whether the scope is done. When it is, it
 * calls cancelJobs and then remove. The outer map is concurrent and the per-scope lists are
 * copy-on-write, so they can be iterated while other threads add entries.
 */
package javascript.engine;

import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import net.quaritor.mobicontrol.preconditions.Preconditions;

/**
 * Tracks script jobs and timeouts. It's important to keep track of timeouts
 * because they may delay a session completion arbitrarily.
 */
public class JobRegistry {

    private static class TrackedInvocation {

        /**
         * The counter is static, so ids are unique across all registries and start at 1. This is
         * why the -1 that JavaScriptExecutor returns for an unregistered timeout never matches an
         * id.
         */
        private final static AtomicInteger counter = new AtomicInteger(0);

        private final Future            future;
        private final InvocationType    type;
        private final int               id = counter.incrementAndGet();

        TrackedInvocation(Future future, InvocationType type) {
            this.future = future;
            this.type = type;
        }

        static Future extractFuture(TrackedInvocation invocation) {
            return invocation.future;
        }

        Future getFuture() {
            return future;
        }

        InvocationType getType() {
            return type;
        }

        int getId() {
            return id;
        }
    }

    public enum InvocationType {
        INVOCATION_TIMEOUT,
        JAVASCRIPT_JOB,
        SERVER_REPLY_TIMEOUT,
    }

    private final Map<Scope2, List<TrackedInvocation>> jobs = new ConcurrentHashMap<>();

    public JobRegistry() {}

    public int register(Scope2 scope, Future future, InvocationType type) {
        TrackedInvocation invocation = new TrackedInvocation(future, type);
        List<TrackedInvocation> list;
        // Get-then-put must be atomic. Without the lock, two first registrations for the same
        // scope could each create a list, and one list would be lost.
        synchronized (jobs) {
            list = jobs.get(scope);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                jobs.put(scope, list);
            }
        }
        // Adding outside the lock is allowed because the list itself is thread-safe.
        list.add(invocation);
        return invocation.getId();
    }

    public void registerReplyTimeout(Scope2 scope, Future future) {
        register(scope, future, InvocationType.SERVER_REPLY_TIMEOUT);
    }

    /**
     * Does a linear scan over every scope and cancels only the first match. cancel(false) does not
     * interrupt a task that is already running. An unknown id does nothing.
     */
    public void cancelById(int id) {
        for (Map.Entry<Scope2, List<TrackedInvocation>> entry: jobs.entrySet()) {
            for (TrackedInvocation invocation: entry.getValue()) {
                if (invocation.getId() == id) {
                    Future future = TrackedInvocation.extractFuture(invocation);
                    future.cancel(false);
                    return;
                }
            }
        }
    }

    void cancelJobs(Scope2 scope) {
        for (TrackedInvocation invocation: jobs.get(scope)) {
            // Script timeouts (INVOCATION_TIMEOUT) are left to run. Job futures and server-reply
            // timeouts are cancelled without interrupting them.
            if (invocation.getType() != InvocationType.INVOCATION_TIMEOUT) {
                invocation.getFuture().cancel(false);
            }
        }
    }

    public void removeCompleted(Scope2 scope) {
        List<TrackedInvocation> list = jobs.get(scope);
        Preconditions.checkNotNull(list);
        // A copy-on-write iterator walks a snapshot, so list.remove inside the loop does not throw
        // ConcurrentModificationException.
        ListIterator<TrackedInvocation> iterator = list.listIterator();
        while (iterator.hasNext()) {
            TrackedInvocation invocation = iterator.next();
            if (invocation.getFuture().isDone()) {
                list.remove(invocation);
            }
        }
    }

    /**
     * Counts every entry except server-reply timeouts, including futures already done that have
     * not been removed.
     */
    public int countActiveInvocations(Scope2 scope) {
        int count = 0;
        List<TrackedInvocation> invocations = jobs.get(scope);
        for (TrackedInvocation invocation: invocations) {
            InvocationType type = invocation.getType();
            if (type != InvocationType.SERVER_REPLY_TIMEOUT) {
                count++;
            }
        }
        return count;
    }

    Map<Scope2, List<TrackedInvocation>> snapshot() {
        return Collections.unmodifiableMap(jobs);
    }

    /**
     * This is called from inside the running job, whose own future is not yet done and so is still
     * counted. A count of 1 therefore means nothing else is pending.
     */
    public boolean isLastInvocation(Scope2 scope) {
        return countActiveInvocations(scope) == 1;
    }

    public void remove(Scope2 scope) {
        jobs.remove(scope);
    }

    /**
     * Counts entries of every type, and returns 0 for a scope with no list.
     */
    int count(Scope2 scope) {
        List<TrackedInvocation> list = jobs.get(scope);
        if (list == null) {
            return 0;
        }
        return list.size();
    }
}

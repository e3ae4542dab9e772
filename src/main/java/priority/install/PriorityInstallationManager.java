/*
 * Drives installation of a loaded configuration bucket by bucket, where a bucket is a run of
 * consecutive installables of one priority in the group's order. The constructor resumes from the
 * statuses already on the group. It remembers the first failed blocker and starts at the first
 * unfinished installable; when a blocker has failed, it starts at the first unfinished one of
 * priority Double.MAX_VALUE instead. Reports arrive through updateStatus, and whenever the current
 * bucket is finished the manager moves to the next unfinished bucket and installs it. A null
 * current bucket means installation is complete.
 */
package priority.install;

import app.util3.BooleanKt;
import installation.InstallStatus;
import installation.InstallableType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PriorityInstallationManager {
    public static final Companion Companion = new Companion(null);
    private static final Logger logger;
    private final InstallerFactory priorityInstallerFactory;
    private final InstallableGroup configuration;
    /**
     * The first failed installable that is a blocker, or null. Once set it is never replaced, and
     * while it is set, buckets of a new priority are skipped until a Double.MAX_VALUE priority.
     */
    private Installable currentInstallable;
    private InstallationBucket currentBucket;

    static {
        Logger log = LoggerFactory.getLogger(PriorityInstallationManager.class);
        Intrinsics.checkNotNullExpressionValue(log, "getLogger(...)");
        logger = log;
    }

    public PriorityInstallationManager(InstallerFactory priorityInstallerFactory, InstallableGroup configuration) {
        Intrinsics.checkNotNullParameter(priorityInstallerFactory, "priorityInstallerFactory");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.priorityInstallerFactory = priorityInstallerFactory;
        this.configuration = configuration;
        // Must run before findFirstPendingIndex, which reads this field to decide where to resume.
        this.currentInstallable = this.findFirstFailed();
        int idx = this.findFirstPendingIndex();
        this.currentBucket = idx == -1 ? null : new InstallationBucket(idx);
    }

    public final InstallableGroup getConfiguration() {
        return this.configuration;
    }

    public final Installable getFailedInstallable() {
        return this.currentInstallable;
    }

    /**
     * Returns the first installable in group order whose overall status is FAILURE and which is a
     * blocker.
     */
    public final Installable findFirstFailed() {
        for (Installable installable : this.configuration.getInstallables()) {
            if (installable.getOverallStatus() != InstallStatus.FAILURE || !installable.isBlocker()) {
                continue;
            }

            return installable;
        }

        return null;
    }

    /**
     * Returns a bucket at the first installable from startIndex onward whose priority is exactly
     * Double.MAX_VALUE. It returns null when none remains, which completes installation.
     */
    private final InstallationBucket findBucket(int startIndex) {
        int i = startIndex;

        for (Installable installable : this.configuration.getInstallablesInRange(startIndex, this.configuration.getSize())) {
            if (installable.getPriority() == Double.MAX_VALUE) {
                return new InstallationBucket(i);
            }

            ++i;
        }

        return null;
    }

    /**
     * False once installation is complete.
     */
    public final boolean hasPendingUserAction() {
        InstallationBucket bucket = this.currentBucket;
        return bucket != null && bucket.hasPendingAction();
    }

    /**
     * Null once complete; otherwise the current bucket's installables whose status is UNDEFINED.
     */
    public final List<Installable> getUndefinedInstallables() {
        InstallationBucket bucket = this.currentBucket;
        if (bucket != null) {
            return bucket.getUndefinedInstallables();
        }

        return null;
    }

    /**
     * With no failed blocker the first unfinished installable is chosen; with one, only unfinished
     * installables of priority Double.MAX_VALUE qualify. Returns -1 when nothing matches.
     */
    private final int findFirstPendingIndex() {
        int i = 0;

        for (Installable it : this.configuration.getInstallables()) {
            if (!it.isFinished() && (this.currentInstallable == null || it.getPriority() == Double.MAX_VALUE)) {
                return i;
            }

            ++i;
        }

        return -1;
    }

    public final synchronized void installCurrentBucket() {
        InstallationBucket bucket = this.currentBucket;
        if (bucket != null) {
            bucket.install();
        }
    }

    /**
     * Acts only when the current bucket is finished. It steps past every finished bucket, possibly
     * reaching null, and installs the first unfinished one. install can call back into this
     * method, so the next bucket may start while an earlier install loop is still running; the
     * lock is reentrant, so the same thread does not block itself.
     */
    private final synchronized void advanceBucketsWhileComplete() {
        InstallationBucket bucket = this.currentBucket;
        if (BooleanKt.isTrue(bucket != null ? Boolean.valueOf(bucket.isFinished()) : null)) {
            while (true) {
                InstallationBucket current = this.currentBucket;
                if (current == null || !BooleanKt.isTrue(current != null ? Boolean.valueOf(current.isFinished()) : null)) {
                    break;
                }

                InstallationBucket finished = this.currentBucket;
                this.currentBucket = finished != null ? finished.nextBucket() : null;
            }

            InstallationBucket next = this.currentBucket;
            if (next != null) {
                next.install();
            }
        }
    }

    public final boolean isComplete() {
        return this.currentBucket == null;
    }

    /**
     * Looks only in the current bucket for the installable whose ids contain packageId, and passes
     * it to its installer's onFinished only while its overall status is UNDEFINED. With no bucket,
     * no match or another status it does nothing.
     */
    public final synchronized void installPackage(String packageId) {
        Intrinsics.checkNotNullParameter(packageId, "packageId");
        logger.debug("begin -");
        Installable installable;
        InstallationBucket currentBucket = this.currentBucket;
        if (currentBucket != null) {
            installable = currentBucket.findInstallable(it -> containsPackage(packageId, it));
        } else {
            installable = null;
        }

        if (installable != null && installable.getOverallStatus() == InstallStatus.UNDEFINED) {
            Installer installer = this.getInstaller(installable);
            installer.onFinished(installable);
        }
    }

    private static final boolean containsPackage(String packageId, Installable installable) {
        Intrinsics.checkNotNullParameter(installable, "installable");
        return installable.getIds().contains(packageId);
    }

    /**
     * Passes the report to the current bucket and then tries to advance, so a report that finishes
     * a bucket starts the next one.
     */
    public final synchronized void updateStatus(InstallableType type, String id, InstallStatus status, String message) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(status, "status");
        InstallationBucket currentBucket = this.currentBucket;
        if (currentBucket != null) {
            currentBucket.updateStatus(type, id, status, message);
            this.advanceBucketsWhileComplete();
        } else {
            logger.error("CurrentBucket should not be null");
        }
    }

    /**
     * Calls onStarted on the installer of every installable in the configuration, whatever its
     * bucket or status.
     */
    public final synchronized void stopInstallations() {
        for (Installable installable : this.configuration.getInstallables()) {
            Installer installer = this.getInstaller(installable);
            installer.onStarted(installable);
        }
    }

    /**
     * The factory is asked for an installer on each call, and none is kept here.
     */
    private final Installer getInstaller(Installable installable) {
        return this.priorityInstallerFactory.createInstaller(installable);
    }

    /**
     * Keeps only the first failure; later failures, and installables that are not blockers, leave
     * the field unchanged.
     */
    private final void setFailedInstallable(Installable installable) {
        if (this.currentInstallable == null && installable.isBlocker()) {
            this.currentInstallable = installable;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * As an inner class it reads the manager's configuration and can record failures and advance
     * buckets. Its installables are the group's range from startIndex up to, but not including,
     * endIndex.
     */
    public final class InstallationBucket {
        private final List<Installable> installables;
        private final double priority;
        private final int endIndex;

        public InstallationBucket(int startIndex) {
            this.priority = PriorityInstallationManager.this.getConfiguration().getInstallable(startIndex).getPriority();

            // The bucket runs over consecutive entries of the same priority.
            int i;
            // The run also stops before an entry with an undefined blocker, so that entry starts
            // the next bucket. The entry at startIndex is always included, so the bucket is never
            // empty.
            for (i = startIndex; i < PriorityInstallationManager.this.getConfiguration().getSize()
                    && PriorityInstallationManager.this.getConfiguration().getInstallable(i).getPriority() == this.priority
                    && (i == startIndex || !PriorityInstallationManager.this.getConfiguration().getInstallable(i).hasUndefinedBlocker()); i++) {
            }

            // For priorities [1, 1, 1, 2] where the third entry has an undefined blocker, a bucket
            // from 0 ends at 2, the next one runs from 2 and ends at 3, and the last one holds
            // index 3 alone.
            this.endIndex = i;
            this.installables = PriorityInstallationManager.this.getConfiguration().getInstallablesInRange(startIndex, this.endIndex);
            Collection ids = new ArrayList(CollectionsKt.collectionSizeOrDefault(this.installables, 10));
            Iterator<Installable> iterator = this.installables.iterator();

            while (iterator.hasNext()) {
                ids.add(iterator.next().getIds());
            }

            logger.debug("bucket: {}", ids);
        }

        public final Installable findInstallable(Function1<? super Installable, Boolean> predicate) {
            Intrinsics.checkNotNullParameter(predicate, "predicate");

            for (Installable installable : this.installables) {
                if (!predicate.invoke(installable)) {
                    continue;
                }

                return installable;
            }

            return null;
        }

        /**
         * True if any installable is PENDING_USER_ACTION or DEFERRED.
         */
        public final boolean hasPendingAction() {
            List<Installable> installables = this.installables;
            if (installables != null && installables.isEmpty()) {
                return false;
            }

            for (Installable it : installables) {
                if (it.getOverallStatus() != InstallStatus.PENDING_USER_ACTION && it.getOverallStatus() != InstallStatus.DEFERRED) {
                    continue;
                }

                return true;
            }

            return false;
        }

        public final List<Installable> getUndefinedInstallables() {
            ArrayList<Installable> undefined = new ArrayList<>();

            for (Installable it : this.installables) {
                if (it.getOverallStatus() == InstallStatus.UNDEFINED) {
                    undefined.add(it);
                }
            }

            return undefined;
        }

        /**
         * Goes through the bucket in order. When neither isReady nor the installer's canStart is
         * true, an installable waiting for the user is left alone and any other is passed to the
         * installer's onFinished. When either is true, all its statuses become FAILURE, it is
         * offered as the failed blocker, and the manager tries to advance, which can start the
         * next bucket before this loop ends.
         */
        public final void install() {
            for (Installable installable : this.installables) {
                Installer installer = PriorityInstallationManager.this.getInstaller(installable);
                if (!installable.isReady() && !installer.canStart(installable)) {
                    if (installable.isWaitingForUser()) {
                        logger.debug("Skipped pending user action installation for {}", installable.getIds());
                    } else {
                        logger.debug("installing {}", installable.getIds());
                        installer.onFinished(installable);
                    }
                } else {
                    Iterable blockedBy = installable.getBlockedBy();
                    Collection blockerIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(blockedBy, 10));

                    for (Installable blocker : (Iterable<Installable>) blockedBy) {
                        blockerIds.add(blocker.getIds());
                    }

                    logger.debug("installation skipped for {} and status set to FAILURE as it has one or more failed blockedBy entries from {}", installable.getIds(), blockerIds);
                    installable.setAllStatuses(InstallStatus.FAILURE);
                    PriorityInstallationManager.this.setFailedInstallable(installable);
                    PriorityInstallationManager.this.advanceBucketsWhileComplete();
                }
            }
        }

        /**
         * An empty bucket counts as finished; otherwise every installable must report isFinished.
         */
        public final boolean isFinished() {
            List<Installable> installables = this.installables;
            if (installables != null && installables.isEmpty()) {
                return true;
            }

            for (Installable it : installables) {
                if (!it.isFinished()) {
                    return false;
                }
            }

            return true;
        }

        /**
         * Returns null at the end of the group. With no recorded failure, or when the next entry
         * keeps this bucket's priority, the next bucket starts at endIndex; otherwise it jumps to
         * the next Double.MAX_VALUE entry. With priorities [1, 2, MAX] and a failed blocker in the
         * first bucket, index 1 has priority 2, so findBucket(1) returns the bucket at index 2.
         */
        public final InstallationBucket nextBucket() {
            if (this.endIndex == PriorityInstallationManager.this.getConfiguration().getSize()) {
                return null;
            }

            if (PriorityInstallationManager.this.getFailedInstallable() != null && PriorityInstallationManager.this.getConfiguration().getInstallable(this.endIndex).getPriority() != this.priority) {
                return PriorityInstallationManager.this.findBucket(this.endIndex);
            }

            return new InstallationBucket(this.endIndex);
        }

        /**
         * Changes only the first installable that matches the type and id and for which
         * isIncomplete(id) holds; if none matches, nothing changes. A FAILURE report also offers
         * that installable as the failed blocker.
         */
        public final void updateStatus(InstallableType type, String id, InstallStatus status, String reason) {
            Intrinsics.checkNotNullParameter(type, "type");
            Intrinsics.checkNotNullParameter(id, "id");
            Intrinsics.checkNotNullParameter(status, "status");
            Installable it = null;

            for (Installable installable : this.installables) {
                if (installable.matchesTypeAndId(type, id) && installable.isIncomplete(id)) {
                    it = installable;
                    break;
                }
            }

            if (it != null) {
                it.setStatusWithMessage(id, status, reason);
                if (status == InstallStatus.FAILURE) {
                    PriorityInstallationManager.this.setFailedInstallable(it);
                }
            }
        }
    }
}

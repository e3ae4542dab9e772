/*
 * Keeps a priority queue of catalog entries and starts their downloads one at a time, and only
 * when no catalog entry is downloading or installing. Loaded catalog lists arrive through
 * onAppsLoaded, which drops queued entries that no longer match the list and enqueues those that
 * pass shouldSchedule; downloadEnterpriseApplication queues a single entry directly. Every
 * enqueue, every call to scheduleNextEntry and a download that fails to start lead to
 * processNextEntry, which polls the queue head and starts its download. Install failures per app
 * are counted in memory and mirrored to persisted storage, and an app that reaches the limit is no
 * longer scheduled automatically. enqueueEntries, processNextEntry, startDownload and
 * scheduleNextEntry lock this instance, and the lock is reentrant, so their nested calls to each
 * other don't block.
 */
package app.catalog;

import app.agent.EnrollmentManager;
import app.catalog.provider.CatalogSource;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlinx.coroutines.CoroutineScope;
import app.download2.ResourceManagerProcessor;
import app.download2.XtHubDownloadProcessor;
import app.messagebus.Message2;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import kotlin.sequences.SequencesKt;
import app.installinfo.AppConfigSource;
import app.storage2.FilePermissionsApi;
import kotlin.text.StringsKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import app.util2.FileUtils2;
import app.util2.StringUtils;
import app.util2.WakeLockManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationService;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogHttpHeaderProvider;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogNameNormalizer;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogProcessorHelper;
import net.quaritor.mobicontrol.ui.appcatalog.CatalogSyncManager;
import net.quaritor.mobicontrol.ui.appcatalog.DefaultCatalogProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules app catalog entries in a priority queue and starts their downloads one at a time.
 */
@Singleton
public final class AppCatalogProcessor extends DefaultCatalogProcessor implements AppListCallback {

    private final AppCatalogSettings appCatalogStorage;
    private final CatalogProcessorHelper catalogProcessorHelper;
    private final FailedTaskPreferences failedTaskBackup;
    private final CoroutineScope coroutineScope;
    private final CatalogSource dispatchersProvider;
    private final EnrollmentManager agentManager;
    private final ScriptExecutionManager scriptExecutionManager;
    private final AppConfigSource snapInstallationInfoService;
    private final NetworkRestrictionChecker networkRestrictionHelper;
    /**
     * Failure count per app title; every change here is written to failedTaskBackup as well, so
     * the two stay in step.
     */
    private final Map<String, Integer> failureCounts;
    /**
     * Entries waiting to download. Membership checks in this class compare app titles, and both
     * enqueue paths skip a title that is already present.
     */
    private final PriorityBlockingQueue<AppCatalogEntry> scheduleQueue;
    /**
     * hasExceededFailures uses >=, so the 10th recorded failure already stops automatic scheduling
     * of that app.
     */
    private static final int MAX_FAILURES = 10;
    /**
     * Only the initial capacity: a PriorityBlockingQueue grows without bound, so more than 100
     * entries can be queued.
     */
    private static final int QUEUE_CAPACITY = 100;
    public static final Companion Companion = new Companion();

    /**
     * Companion object providing the scheduling eligibility check.
     */
    public static final class Companion {

        /**
         * Returns whether the specified entry is eligible for scheduling:
         * it is not the latest version and it is preinstalled.
         *
         * @param entry the entry to check
         * @return true if the entry is eligible for scheduling, false otherwise
         */
        private boolean isEligibleEntry(
            AppCatalogEntry entry
        ) {
            return !entry.isLatestVersion() && entry.isPreinstalled();
        }
    }

    private final static Logger LOG = LoggerFactory.getLogger(AppCatalogProcessor.class);

    @Inject
    public AppCatalogProcessor(
        ApplicationInstallationInfoService installationInfoService,
        AppCatalogSettings appCatalogStorage,
        CatalogProcessorHelper catalogProcessorHelper,
        FailedTaskPreferences failedTaskBackup,
        CoroutineScope appCoroutineScope,
        CatalogSource appDispatchersProvider,
        AppVersionChecker appCatalogStateController,
        ResourceManagerProcessor resourceProcessor,
        XtHubDownloadProcessor xtHubAppCatalogDownloadProcessor,
        AppCatalogScheduleStorage pollingScheduleStorage,
        ApplicationInstallationService installationService,
        EnrollmentManager agentManager,
        FilePermissionsApi filePermissionsManager,
        IconDownloader appCatalogDownloadIconManager,
        CatalogSyncManager appCatalogSyncManager,
        ScriptExecutionManager appCatalogScriptExecutionManager,
        AppConfigSource snapAppInstallationInfoService,
        AppCatalogHttpHeaderProvider appCatalogHttpHeaderProvider,
        NetworkRestrictionChecker networkRestrictionHelper,
        WakeLockManager deviceWakeController
    ) {
        // Most collaborators go only to the parent; the ones this class uses directly are also
        // kept in its own fields.
        super(
            installationInfoService,
            resourceProcessor,
            xtHubAppCatalogDownloadProcessor,
            appCatalogStorage,
            pollingScheduleStorage,
            installationService,
            agentManager,
            filePermissionsManager,
            appCatalogDownloadIconManager,
            appCatalogSyncManager,
            catalogProcessorHelper,
            appCoroutineScope,
            appDispatchersProvider,
            appCatalogStateController,
            appCatalogHttpHeaderProvider,
            deviceWakeController);

        this.appCatalogStorage = appCatalogStorage;
        this.catalogProcessorHelper = catalogProcessorHelper;
        this.failedTaskBackup = failedTaskBackup;
        this.coroutineScope = appCoroutineScope;
        this.dispatchersProvider = appDispatchersProvider;
        this.agentManager = agentManager;
        this.scriptExecutionManager = appCatalogScriptExecutionManager;
        this.snapInstallationInfoService = snapAppInstallationInfoService;
        this.networkRestrictionHelper = networkRestrictionHelper;
        // Starts from the persisted counts, so failures recorded earlier still block scheduling
        // after construction.
        this.failureCounts = new ConcurrentHashMap<>(failedTaskBackup.getAllFailedTasks());
        // then orders by priority first and breaks ties by timestamp; poll returns the smallest
        // entry under this combined order.
        this.scheduleQueue = new PriorityBlockingQueue<>(
            QUEUE_CAPACITY,
            ComparisonsKt.then(
                AppCatalogSortOrder.SORT_BY_PRIORITY,
                AppCatalogSortOrder.SORT_BY_TIMESTAMP
            )
        );
    }

    /**
     * An entry without a network restriction is allowed everywhere; otherwise
     * networkRestrictionHelper decides.
     */
    private boolean isNetworkAllowed(
        AppCatalogEntry entry
    ) {
        NetworkRestriction restriction = entry.getNetworkRestriction();
        return restriction != null ? networkRestrictionHelper.isAllowed(restriction) : true;
    }

    /**
     * Checks if the app entry is in the processing queue
     */
    private boolean isInQueue(
        AppCatalogEntry entry
    ) {
        // Compares app titles, not entry equality, so a queued copy of the same app with another
        // priority or state still counts as queued.
        PriorityBlockingQueue<AppCatalogEntry> priorityBlockingQueue = scheduleQueue;
        if (priorityBlockingQueue.isEmpty()) {
            return false;
        }
        for (AppCatalogEntry appCatalogEntry : priorityBlockingQueue) {
            if (Objects.equals(appCatalogEntry.getAppTitle(), entry.getAppTitle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Idle means the catalog list is empty or none of its entries is DOWNLOADING or INSTALLING;
     * startDownload sets DOWNLOADING, which makes the next check fail until that entry moves on.
     */
    private boolean isIdle() {
        List<AppCatalogEntry> entries = getFullAppCatEntries();
        if (entries.isEmpty()) {
            return true;
        }

        // Check if any entries are downloading or installing
        for (AppCatalogEntry entry : entries) {
            if (entry.getState() == AppInstallState.DOWNLOADING || entry.getState() == AppInstallState.INSTALLING) {
                return false;
            }
        }

        return true;
    }


    /**
     * Determines if an app can be scheduled
     */
    private boolean shouldSchedule(AppCatalogEntry entry) {
        boolean isFailedTask = hasExceededFailures(entry.getAppTitle());
        boolean isLatestVersion = Companion.isEligibleEntry(entry);
        boolean hasValidUrl = StringUtils.isNotEmpty(entry.getPackageName());
        // isInstallationInProgress is also true for titles already in scheduleQueue, which keeps
        // enqueueEntries from adding a duplicate.
        boolean inProgressTask = isInstallationInProgress(entry);
        boolean isNetworkAllowed = isNetworkAllowed(entry);

        // Scheduled only when the entry is preinstalled and not at its latest version, has fewer
        // than MAX_FAILURES failures, has a non-empty package name, is neither in progress nor
        // queued, and is allowed on the network.
        boolean shouldSchedule = isLatestVersion
                && !isFailedTask
                && hasValidUrl
                && !inProgressTask
                && isNetworkAllowed;
        // Logs only eligible entries that were held back; the in-progress branch wins, and the
        // other branch reports the failure, package-name and network flags.
        if (isLatestVersion && !shouldSchedule) {
            if (inProgressTask) {
                LOG.info(
                    "Not scheduling {} due to in-progress installation: " +
                        "inQueue={}, downloading={}, installing={}, isAllowedOnNetwork={}",
                    entry.getAppTitle(),
                    isInQueue(entry),
                    getDownloaderPool().containsKey(entry.getPackageName()),
                    getInstallingTasks().containsKey(entry.getAppTitle()),
                    isNetworkAllowed
                );
            } else {
                LOG.info(
                    "Not scheduling {} due to failures: " +
                        "isFailedTask={}, hasUrl={}, isAllowedOnNetwork={}",
                    entry.getAppTitle(),
                    isFailedTask,
                    hasValidUrl,
                    isNetworkAllowed
                );
            }
        }
        return shouldSchedule;
    }

    /**
     * Adds entries to the schedule queue that match filter criteria
     */
    private synchronized void enqueueEntries(List<AppCatalogEntry> entries) {
        List<AppCatalogEntry> appCatalogEntries = entries;
        // Collects the (title, priority) pair of every entry in the new list; the ArrayList starts
        // at the list's size.
        Collection c = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(appCatalogEntries, 10));
        Iterator<AppCatalogEntry> iterator = appCatalogEntries.iterator();
        while (iterator.hasNext()) {
            AppCatalogEntry appCatalogEntry = iterator.next();
            c.add(new Pair<>(appCatalogEntry.getAppTitle(), appCatalogEntry.getPriority()));
        }
        Set entryKeys = CollectionsKt.toSet(c);

        // Drops queued entries whose pair is absent from the new list. Example: queued ("app", 2)
        // while the list holds ("app", 5) is removed here, so isInQueue no longer sees it and the
        // loop below can queue it again at priority 5.
        CollectionsKt.retainAll(this.scheduleQueue, (appCatalogEntry) -> {
            return containsEntry(entryKeys, appCatalogEntry);
        });
        // Play and Snap apps are never queued here, and the rest only if shouldSchedule accepts
        // them. The sequence is lazy, so each entry is checked just before it is offered, and an
        // entry offered earlier in this loop makes later entries with the same title count as in
        // progress.
        for (Iterator entriesToEnqueue = SequencesKt.filter(SequencesKt.filterNot(CollectionsKt.asSequence(entries), (appCatalogEntry) -> isPlayOrSnapApp(appCatalogEntry)), (appCatalogEntry) -> shouldScheduleEntry(this, appCatalogEntry)).iterator(); entriesToEnqueue.hasNext();) {
            AppCatalogEntry entry = (AppCatalogEntry) entriesToEnqueue.next();
            LOG.debug("AppCatalogEntry enqueued in scheduler queue : [Package Name = {}, Priority= {}]",
                entry.getAppTitle(), entry.getPriority());
            this.scheduleQueue.offer(entry);
            // Marked PENDING_INSTALL right after it enters the queue.
            handleAppEntryNewState(entry, AppInstallState.PENDING_INSTALL);
        }
        // Runs even when nothing was added, so a queue that already held entries also gets a
        // chance to start its head.
        scheduleNextEntry();
    }

    /**
     * Keys are built with the Pair constructor and looked up with TuplesKt.to, so both must
     * produce equal pairs for the same title and priority.
     */
    private static boolean containsEntry(Set set, AppCatalogEntry entry) {
        return set.contains(TuplesKt.to(entry.getAppTitle(), entry.getPriority()));
    }

    private static boolean isPlayOrSnapApp(AppCatalogEntry entry) {
        return entry.getType().isPlayApp() || entry.getType().isSnapApp();
    }

    private static boolean shouldScheduleEntry(AppCatalogProcessor appCatalogProcessor, AppCatalogEntry entry) {
        return appCatalogProcessor.shouldSchedule(entry);
    }

    /**
     * Clears failure counts for entries that are at their latest version
     */
    private void clearFinishedEntries(List<AppCatalogEntry> entries) {
        // Only entries already at their latest version lose their failure counts, so a later newer
        // version starts again from zero failures.
        for (AppCatalogEntry entry : entries) {
            if (entry.isLatestVersion()) {
                clearFailureCount(entry.getAppTitle());
            }
        }
    }

    @Override
    public boolean onAppsFiltered(List<AppCatalogEntry> filteredEntries) {
        // Returns true once any filtered entry is found with the queue's contains, which uses the
        // entries' equals, not the title comparison used elsewhere; an empty list gives false.
        if (filteredEntries.isEmpty()) {
            return false;
        }

        for (AppCatalogEntry appCatalogEntry : filteredEntries) {
            if (scheduleQueue.contains(appCatalogEntry)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onAppsLoaded(List<AppCatalogEntry> loadedEntries) {
        // Counts are cleared before enqueueing, so the enqueue pass already sees the cleared
        // counts.
        clearFinishedEntries(loadedEntries);
        enqueueEntries(loadedEntries);
    }

    @Override
    public void downloadEnterpriseApplication(AppCatalogEntry entry) {
        // Clearing the count first lets this path queue an app that automatic scheduling skipped
        // after MAX_FAILURES failures.
        clearFailureCount(entry.getAppTitle());
        // Returns unchanged if the same title is already queued; otherwise the entry is queued
        // without the shouldSchedule checks.
        if (!scheduleQueue.isEmpty()) {
            for (AppCatalogEntry appCatalogEntry : scheduleQueue) {
                if (Objects.equals(appCatalogEntry.getAppTitle(), entry.getAppTitle())) {
                    return;
                }
            }
        }
        LOG.debug("{} enqueued in scheduler queue", entry.getAppTitle());
        // The state is set before the offer here, while enqueueEntries offers first.
        handleAppEntryNewState(entry, AppInstallState.PENDING_INSTALL);
        this.scheduleQueue.offer(entry);
        scheduleNextEntry();
    }

    @Override
    protected AppInstallState getDefaultStatus(AppCatalogEntry appCatalogEntry) {
        // Snap entries default to PENDING_INSTALL, every other type to NOT_INSTALLED.
        return appCatalogEntry.getType() == AppType.APP_TYPE_SNAP ? AppInstallState.PENDING_INSTALL : AppInstallState.NOT_INSTALLED;
    }

    /**
     * Deletes files of the entry's app that do not belong to its current version.
     */
    public final void deleteStaleFiles(AppCatalogEntry entry) {
        File entryDir = new File(catalogProcessorHelper.getPathToFolder());
        // Dots in both title and version become underscores before matching. Example: title
        // "com.acme.app" and version "2.1" give "com_acme_app" and "2_1", so
        // "com_acme_app_2_0.apk" is deleted and "com_acme_app_2_1.apk" is kept.
        String acceptableName = StringsKt.replace(entry.getAppTitle(), ".", "_", false);
        String acceptableVersion = StringsKt.replace(entry.getAppVersion(), ".", "_", false);
        LOG.debug("replacedAppId: {}, replacedVersionId: {}", acceptableName, acceptableVersion);

        String[] fileNames = FileUtils2.listFileNames(entryDir);
        List<String> filesToDelete = new ArrayList<>();
        for (String fileName : fileNames) {
            // Case-sensitive: a name is stale when it starts with the converted title and contains
            // the converted version nowhere.
            if (StringsKt.startsWith(fileName, acceptableName, false) && !StringsKt.contains(fileName, acceptableVersion, false)) {
                filesToDelete.add(fileName);
            }
        }
        for (String s : filesToDelete) {
            File fileToDelete = new File(entryDir, s);
            // A file that can't be deleted is only logged; the remaining files are still tried and
            // no error reaches the caller.
            if (!fileToDelete.delete()) {
                LOG.debug("Can't delete file {} on download error", fileToDelete.getPath());
            }
        }
    }

    /**
     * Deletes the application file unless a network restriction applies to the entry
     *
     * @param entry the entry the file belongs to
     * @param file  the file to delete
     */
    @Override
    public void handleAppFileDeletion(AppCatalogEntry entry, File file) {
        if (entry.getNetworkRestriction() == null) {
            super.handleAppFileDeletion(entry, file);
        } else {
            LOG.debug("Network Restriction applied, skip deleting the file ({}, {}, {}) ", file.getName(), Long.valueOf(file.length()), Boolean.valueOf(file.exists()));
        }
    }

    @Override
    public void handleFailure(AppCatalogEntry entry, boolean installFailed) {
        String appId = entry.getAppTitle();
        LOG.debug("{} -> installFailed = {}", entry.getAppTitle(), Boolean.valueOf(installFailed));
        // Only install failures of preinstalled enterprise apps count; startDownload passes false,
        // so a download that can't start never adds to the count.
        if (entry.isPreinstalled() && entry.getType().isEnterpriseApp() && installFailed) {
            Integer storedCount = this.failureCounts.get(appId);
            // A missing count starts at 0. Example: a stored 9 becomes 10 here and in
            // failedTaskBackup, and hasExceededFailures then returns true.
            int failureCount = storedCount != null ? storedCount : 0;
            this.failureCounts.put(appId, Integer.valueOf(failureCount + 1));
            this.failedTaskBackup.recordFailedTask(appId, failureCount + 1);
        }
    }

    public final synchronized void processNextEntry() {
        PriorityBlockingQueue<AppCatalogEntry> queue = scheduleQueue;
        LOG.debug("begin");
        // Nothing starts while an entry is downloading or installing or while the queue is empty;
        // queued entries wait for a later call.
        if (isIdle() &&  queue.peek() != null) {
            // poll removes the head before any check, so an entry skipped below does not stay in
            // the queue.
            AppCatalogEntry nextEntry = queue.poll();
            if (nextEntry != null) {
                if (isNetworkAllowed(nextEntry)) {
                    // Uses the stored entry for this title, not the queued object; if none is
                    // found, nothing starts and no other entry is tried in this call.
                    AppCatalogEntry queueEntry = getEntryByAppId(nextEntry.getAppTitle());

                    if (queueEntry != null) {
                        LOG.debug("AppCatalogEntry dequeued from scheduler queue : [Package Name = {}, Priority = {}, state= {}]",
                            queueEntry.getAppTitle(), queueEntry.getPriority(), queueEntry.getState());
                        // An entry already at its latest version is dropped without a download and
                        // without trying the next entry.
                        if (!getAppCatalogStateController().isLatest(queueEntry)) {
                            startDownload(queueEntry);
                        }

                    }
                } else {
                    LOG.debug("skipping download of {}, not on allowed network", nextEntry.getAppTitle());
                    // Each nested call polls one more entry, so the recursion ends when the queue
                    // empties or an entry is not network-blocked; three blocked entries in a row
                    // are dropped by three nested calls.
                    scheduleNextEntry();
                }
            }
        }
        LOG.debug("end");
    }

    @Override
    protected boolean isApplicationInstalled(AppCatalogEntry entry) {
        // Snap apps are looked up by title in the Snap installation service; other types use the
        // parent's check.
        return entry.getType().isSnapApp()
                ? snapInstallationInfoService.isApplicationInstalled(entry.getAppTitle())
                : super.isApplicationInstalled(entry);
    }

    @Override
    public boolean isInstallationInProgress(AppCatalogEntry appCatalogEntry) {
        // Counts an entry as in progress when its title is queued, even before its download
        // starts.
        return super.isInstallationInProgress(appCatalogEntry) || isInQueue(appCatalogEntry);
    }


    /**
     * Returns whether the maximum number of failure for the given app is reached
     */
    public final boolean hasExceededFailures(String appId) {
        Integer it = this.failureCounts.get(appId);
        // An app with no recorded count has not exceeded the limit.
        return it != null && it.intValue() >= MAX_FAILURES;
    }

    /**
     * Removes all failed tasks on agent wipe.
     */
    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.agentWipe"))
    public final void onAgentWipe() {
        // Clears the in-memory counts and the persisted copy, so no app stays blocked after a
        // wipe.
        this.failureCounts.clear();
        this.failedTaskBackup.clearAll();
    }

    @Subscriptions(@Subscription(value = "net.quaritor.mobicontrol.SNAP_PACKAGE_INSTALL_STATUS"))
    public final void onSnapInstallStatus(Message2 message) {
        // A message without the package extra is ignored.
        String appId = message.getExtras().getString("package");
        if (appId != null) {
            boolean isInstallSuccess = message.getExtras().getBoolean("IsInstallSuccess");
            LOG.debug("Received Snap application installation status update appId : {}, Status : {}", appId, Boolean.valueOf(isInstallSuccess));
            // The status is applied only when the agent is configured and the app id is found in
            // storage.
            if (this.agentManager.isConfigured()) {

                AppCatalogEntry entry = findFromStorage(appId);
                if (entry != null) {
                    handleAppEntryNewState(entry, isInstallSuccess ? AppInstallState.INSTALLED : AppInstallState.INSTALL_FAILED);
                }
            }
        }
    }

    public final synchronized void clearFailureCount(String appId) {
        // Removes the title from memory and from persisted storage; an absent title leaves the map
        // unchanged.
        this.failureCounts.remove(appId);
        this.failedTaskBackup.removeFailedTask(appId);
    }

    public final synchronized void startDownload(AppCatalogEntry entry) {
        try {
            LOG.debug("Starting download for : {}", entry.getAppTitle());
            // The DOWNLOADING state is set before any file work, so the entry shows as busy while
            // that work runs.
            handleAppEntryNewState(entry, AppInstallState.DOWNLOADING);
            // The entry is marked as read and files of its other versions are removed before the
            // new download is started.
            appCatalogStorage.markAsRead(entry);

            deleteStaleFiles(entry);

            // Proceed with download
            startNewDownload(entry, AppCatalogNameNormalizer.INSTANCE.normalizeNameWithAppIdAndVersion(entry));
        } catch (IOException e) {
            // The failure is not counted, and DOWNLOAD_FAILED takes the entry out of DOWNLOADING,
            // so isIdle can pass and the next entry can start.
            handleFailure(entry, false);
            handleAppEntryNewState(entry, AppInstallState.DOWNLOAD_FAILED);
            scheduleNextEntry(); // schedule next in case of failure
            LOG.debug("Error during starting download for {} : {}", entry.getAppTitle(), e.getLocalizedMessage());
        }
    }

    @Override
    public void runPreInstallApplicationScript(AppCatalogEntry entry) {
        scriptExecutionManager.runPreInstall(entry);

    }

    @Override
    public synchronized void scheduleNextEntry() {
        LOG.debug("Scheduling next entry for application download");
        // The lock is reentrant, so calls from enqueueEntries, startDownload and processNextEntry
        // itself don't block.
        processNextEntry();
    }

    @Override
    public void updateAppStatus(AppCatalogEntry entry) {
        // After the parent update, a title still in the queue is set back to PENDING_INSTALL
        // through the state controller, so a queued app keeps showing as pending whatever state
        // the parent set.
        super.updateAppStatus(entry);

        Object entryObj = null;
        for (AppCatalogEntry appCatalogEntry : scheduleQueue) {
            if (Objects.equals(appCatalogEntry.getAppTitle(), entry.getAppTitle())) {
                entryObj = appCatalogEntry;
                break;
            }
        }

        if (entryObj != null) {
            getAppCatalogStateController().updateEntryState(entry, AppInstallState.PENDING_INSTALL, false);
        }
        LOG.debug("[AppId: {}, Priority: {}] State: {}", entry.getAppTitle(), entry.getPriority(), entry.getState());
    }

}

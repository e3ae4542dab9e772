/*
 * Quarantines malware files and applications and restores quarantined items, keeping a storage
 * record and a cache of quarantined paths in step with the files on disk. A file is neutralized on
 * the calling thread: it is hashed and stored in the configured quarantine location by
 * QuarantineUtils, then the original is deleted and its record replaced. Application quarantines
 * and restores run as tasks on the injected scheduled executor. For an application the APK is
 * extracted first and the listener is asked to uninstall it; if the package is still installed,
 * completion waits for a package-uninstalled bus message, raced by a ten-second timeout task that
 * fails the quarantine. A restore runs only when QuarantineUtils accepts the quarantined file's
 * integrity with the stored hash.
 */
package net.quaritor.mobicontrol.shield.quarantine;

import concurrency.SingleCoreExecutor;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.inject.Inject;

import app.util2.FileUtils2;

import strings.StringKey;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.storage2.FileOperationsApi;

import net.quaritor.mobicontrol.appcontrol.ApplicationInstallationInfoService;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigCache;
import net.quaritor.mobicontrol.shield.antivirus.AntivirusConfigStorage;
import net.quaritor.mobicontrol.shield.antivirus.ExternalStorageAccessVerifier;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;
import net.quaritor.mobicontrol.shield.antivirus.MalwareItem;
import net.quaritor.mobicontrol.shield.antivirus.ThreatInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.MessageDeliveryException;

public class AntivirusQuarantine implements Quarantine {

    private static final Logger LOGGER = LoggerFactory.getLogger(AntivirusQuarantine.class);

    /**
     * Milliseconds (ten seconds) to wait for the uninstall message before UninstallFailedTask
     * reports failure.
     */
    private static final long UNINSTALL_FAILURE_INTERVAL = 10000L;
    /**
     * Charset used to measure the stored hash's byte length, which restoreContent receives as the
     * key length.
     */
    private static final String CHAR_ENCODER = "UTF-8";

    private final FileOperationsApi fileCreator;
    private final QuarantineUtils quarantineUtils;
    private final Context context;
    private final ApplicationInstallationInfoService applicationInstallationInfoService;
    private final AntivirusConfigStorage antivirusConfigStorage;
    private final AntivirusQuarantineStorage antivirusQuarantineStorage;
    private final AntivirusConfigCache antivirusConfigCache;
    private final ScheduledExecutorService scheduledExecutorService;
    private final MessageBus messageBus;
    private final ExternalStorageAccessVerifier externalStorageAccessVerifier;

    @Inject
    @SuppressWarnings("checkstyle:parameternumber")
    public AntivirusQuarantine(final AntivirusConfigStorage aAntivirusConfigStorage,
                               final FileOperationsApi fileOperationsApi, final QuarantineUtils quarantineUtils,
                               final Context context,
                               final ApplicationInstallationInfoService applicationInstallationInfoService,
                               final AntivirusQuarantineStorage aAntivirusQuarantineStorage, final AntivirusConfigCache aAntivirusConfigCache,
                               @SingleCoreExecutor final ScheduledExecutorService scheduledExecutorService, final MessageBus messageBus,
                               final ExternalStorageAccessVerifier externalStorageAccessVerifier) {
        this.antivirusConfigStorage = aAntivirusConfigStorage;
        this.fileCreator = fileOperationsApi;
        this.quarantineUtils = quarantineUtils;
        this.context = context;
        this.applicationInstallationInfoService = applicationInstallationInfoService;
        this.antivirusQuarantineStorage = aAntivirusQuarantineStorage;
        this.antivirusConfigCache = aAntivirusConfigCache;
        this.scheduledExecutorService = scheduledExecutorService;
        this.messageBus = messageBus;
        this.externalStorageAccessVerifier = externalStorageAccessVerifier;
    }
    @Override
    public void clear() {
        // Each location is removed from disk, storage and the path cache in that order; the result
        // of deletePath is not checked, so the record and cache entry are removed either way.
        final List<String> quarantinedLocations = antivirusQuarantineStorage.getQuarantinedLocations();
        for (final String quarantinedFile : quarantinedLocations) {
            FileUtils2.deletePath(quarantinedFile);
            antivirusQuarantineStorage.deleteQuarantinedAppOrFile(quarantinedFile);
            antivirusConfigCache.removeQuarantinedPath(quarantinedFile);
        }
    }

    @Override
    public QuarantinedApplication getQuarantinedApp(final String packageName) {
        return antivirusQuarantineStorage.getQuarantinedApplication(packageName);
    }

    @Override
    public List<QuarantinedApplication> getQuarantinedApps() {
        // Returned in a new list, so callers do not hold the list the storage returned.
        List<QuarantinedApplication> result = new ArrayList<>();
        result.addAll(antivirusQuarantineStorage.getQuarantinedApps());
        return result;
    }

    @Override
    public QuarantinedFile getQuarantinedFile(final String path) {
        return antivirusQuarantineStorage.getQuarantinedFile(path);
    }

    @Override
    public List<QuarantinedFile> getQuarantinedFiles() {
        List<QuarantinedFile> result = new ArrayList<>();
        result.addAll(antivirusQuarantineStorage.getQuarantinedFiles());
        return result;
    }

    @Override
    public void neutralize(final MalwareItem malwareItem, final QuarantineListener quarantineListener) {
        // onQuarantineStart fires before dispatch. Any item that is not a MalwareFile is cast to
        // MalwareApplication; file quarantine runs on the caller's thread and application
        // quarantine on the executor.
        quarantineListener.onQuarantineStart();
        if (malwareItem instanceof MalwareFile) {
            neutralizeFile((MalwareFile) malwareItem, quarantineListener);
        } else {
            neutralizeApp((MalwareApplication) malwareItem, quarantineListener);
        }
    }

    @Override
    public void restore(final QuarantinedItem item, final RestoreListener restoreListener) {
        // Items of any other QuarantinedItem type are ignored: no task is run and the listener
        // gets no callback.
        if(item instanceof AntivirusQuarantinedItem) {
            RestoreTask task = new RestoreTask((AntivirusQuarantinedItem) item, restoreListener);
            scheduledExecutorService.execute(task);
        }
    }

    @Override
    public void neutralize(final String packageName, final ThreatInfo threatInfo, final QuarantineListener quarantineListener) {
        quarantineListener.onQuarantineStart();
        // The label comes from the installed package list; a package not found there gives an
        // empty name.
        neutralizeApp(new MalwareApplication(getApplicationName(packageName), packageName, threatInfo), quarantineListener);
    }

    private static void deleteFile(final File file) {
        final boolean deleted = file.delete();
        LOGGER.debug("file {} has been deleted {}", file, deleted);
    }

    private String getApplicationName(final String packageName) {
        final PackageManager pkgManager = context.getPackageManager();
        // Scans the installed applications one by one until the package name matches; flag 0
        // requests no extra metadata.
        final List<ApplicationInfo> packages = pkgManager.getInstalledApplications(0);
        String name = "";
        if (packages != null) {
            for (final ApplicationInfo appInfo : packages) {
                if (appInfo.packageName.equals(packageName)) {
                    name = pkgManager.getApplicationLabel(appInfo).toString();
                    break;
                }
            }
        }
        return name;
    }

    private void neutralizeApp(final MalwareApplication malwareApplication, final QuarantineListener quarantineListener) {
        final QuarantineApp task = new QuarantineApp(quarantineListener, malwareApplication);
        scheduledExecutorService.execute(task);
    }

    private void neutralizeFile(final MalwareFile malwareFile, final QuarantineListener quarantineListener) {
        File extractedFile = null;

        try {
            final File fileToNeutralize = new File(malwareFile.getFilePath());
            // The hash is taken before the file is moved; it goes into the record and later serves
            // as the restore key seed.
            final String hash = quarantineUtils.getHash(fileToNeutralize);


            extractedFile = quarantineUtils.quarantineFile(fileToNeutralize, antivirusConfigStorage.get().getQuarantineLocation(), hash);
            quarantineListener.onQuarantineProgressUpdate();

            // Success needs an extracted copy that exists on disk and a deleted original. Because
            // && short-circuits, the original is only deleted once the copy exists.
            if (extractedFile != null && extractedFile.exists() && fileToNeutralize.delete()) {
                // Any existing record for the same original path is removed first, so the new
                // record replaces it instead of sitting beside it.
                AntivirusQuarantinedFile antivirusQuarantinedFile = antivirusQuarantineStorage.getQuarantinedFile(malwareFile.getFilePath());
                quarantineUtils.deleteQuarantinedItem(antivirusQuarantinedFile, antivirusQuarantineStorage, antivirusConfigCache);
                antivirusQuarantinedFile = new AntivirusQuarantinedFile(fileToNeutralize.getAbsolutePath(),
                    hash, extractedFile.getAbsolutePath(), malwareFile.getThreatInfo());
                antivirusQuarantineStorage.insertQuarantinedFile(antivirusQuarantinedFile);
                // The cache holds the quarantine location, not the original path, matching clear
                // and restore, which remove entries by quarantined location.
                antivirusConfigCache.addQuarantinedPath(extractedFile.getAbsolutePath());
                quarantineListener.onQuarantineComplete(malwareFile);
            } else {
                // On failure a leftover copy is deleted so no orphan stays in quarantine; an
                // original that could not be deleted stays where it was.
                if (extractedFile != null && extractedFile.exists()) {
                    deleteFile(extractedFile);
                }
                quarantineListener.onQuarantineFailure(malwareFile, null);
            }

        } catch (IOException e) {
            // An IOException from hashing or quarantining is handed to the listener as the failure
            // cause.
            quarantineListener.onQuarantineFailure(malwareFile, e);
        }
    }

    /**
     * Deletes the extracted APK so a failed quarantine leaves no copy behind, then reports failure
     * with no exception.
     */
    private static void quarantineFailed(final QuarantineListener quarantineListener, final File extractedApk, final MalwareApplication malwareApplication) {
        deleteFile(extractedApk);
        quarantineListener.onQuarantineFailure(malwareApplication, null);
    }

    private MessageReceiver registerForUninstallComplete(final MalwareApplication request,
                                                         final QuarantineListener callback, final File extractedApk, final ScheduledFuture scheduledFutureTask) {
        UninstallCompletionListener uninstallCompletionListener = new UninstallCompletionListener(request,
            callback, extractedApk, scheduledFutureTask);
        // The same topic literal is used to unregister in UninstallFailedTask and
        // UninstallCompletionListener, so all three must match.
        messageBus.register("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", uninstallCompletionListener);
        return uninstallCompletionListener;
    }

    /**
     * Timeout side of the uninstall wait: when it runs, it unregisters the uninstall receiver and
     * fails the quarantine. UninstallCompletionListener cancels it if the matching uninstall
     * message arrives first.
     */
    private class UninstallFailedTask implements Runnable {
        private final QuarantineListener quarantineListener;
        private final File extractedApk;
        /**
         * Not final because it is set after scheduling: the receiver needs this task's scheduled
         * future, and that future exists only once this task is scheduled.
         */
        private MessageReceiver uninstallListener;
        private final MalwareApplication malwareApplication;

        UninstallFailedTask(final QuarantineListener quarantineListener, final File extractedApk, final MalwareApplication malwareApplication) {
            this.quarantineListener = quarantineListener;
            this.extractedApk = extractedApk;
            this.malwareApplication = malwareApplication;
        }

        @Override
        public void run() {
            // Guards the case where no receiver has been attached.
            if (uninstallListener != null) {
                messageBus.unregister("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", uninstallListener);
            }
            quarantineFailed(quarantineListener, extractedApk, malwareApplication);
        }

        void setUninstallListener(final MessageReceiver uninstallListener) {
            this.uninstallListener = uninstallListener;
        }
    }

    /**
     * Executor task that extracts the APK into quarantine, asks the listener to uninstall the app,
     * and then either quarantines it at once or waits for the uninstall message.
     */
    private class QuarantineApp implements Runnable {

        private final QuarantineListener quarantineListener;
        private final MalwareApplication malwareApplication;

        QuarantineApp(final QuarantineListener quarantineListener, final MalwareApplication malwareApplication) {
            this.quarantineListener = quarantineListener;
            this.malwareApplication = malwareApplication;
        }

        @Override
        public void run() {

            final String packageName = malwareApplication.getPackageName();

            // The APK is extracted before uninstall is requested, so a copy exists before the
            // package is removed.
            final File extractedApk = quarantineUtils.extractApk(packageName, antivirusConfigStorage.get().getQuarantineLocation(), context.getPackageManager(), fileCreator);

            if (extractedApk != null && extractedApk.exists()) {
                quarantineListener.onQuarantineProgressUpdate();

                // uninstallApp comes from the listener; false means the uninstall was not done, so
                // the extracted APK is discarded and failure is reported.
                if (quarantineListener.uninstallApp(malwareApplication)) {
                    // If the package is still installed, completion is awaited through the bus;
                    // otherwise the extracted APK is quarantined straight away.
                    if(applicationInstallationInfoService.isApplicationInstalled(packageName)) {
                        // Uninstall still pending: wait for the uninstall broadcast, fail after a timeout
                        UninstallFailedTask task = new UninstallFailedTask(quarantineListener, extractedApk, malwareApplication);
                        // Scheduled before the receiver is created so its future can be handed to
                        // the receiver for cancellation.
                        final ScheduledFuture scheduledFutureTask =
                            scheduledExecutorService.schedule(task, UNINSTALL_FAILURE_INTERVAL, TimeUnit.MILLISECONDS);
                        task.setUninstallListener(registerForUninstallComplete(malwareApplication, quarantineListener, extractedApk, scheduledFutureTask));
                    } else {
                        quarantineUtils.quarantineApp(extractedApk, quarantineListener, malwareApplication, antivirusConfigStorage,
                            antivirusQuarantineStorage, antivirusConfigCache);
                    }
                } else {
                    quarantineFailed(quarantineListener, extractedApk, malwareApplication);
                }
            } else {
                // A missing extraction is reported to externalStorageAccessVerifier with the
                // quarantine error key and the package name, before the listener is told of the
                // failure.
                externalStorageAccessVerifier.checkAndReport(true, StringKey.ANTIVIRUS_QUARANTINE_ERROR, packageName);
                quarantineListener.onQuarantineFailure(malwareApplication, null);
            }
        }
    }

    /**
     * Executor task that restores one quarantined item and removes its quarantine traces only when
     * the item's own restore succeeds.
     */
    private final class RestoreTask implements Runnable {
        private final AntivirusQuarantinedItem antivirusQuarantinedItem;
        private final RestoreListener restoreListener;

        @Override
        public void run() {
            restore(antivirusQuarantinedItem, restoreListener);
        }

        private void restore(final AntivirusQuarantinedItem antivirusQuarantinedItem, final RestoreListener restoreListener) {
            try {
                restoreListener.onRestoreStart();
                final String quarantinedItemPath = antivirusQuarantinedItem.getQuarantinedLocation();
                final File quarantinedFile = new File(quarantinedItemPath);
                final String keySeed = antivirusQuarantinedItem.getHash();
                // exists() is checked first, so a missing file skips the integrity check and is
                // reported as a failure.
                if(quarantinedFile.exists() && quarantineUtils.verifyIntegrityOfQuarantinedFile(quarantinedFile, keySeed, context)) {
                    final String originalItemPath = antivirusQuarantinedItem.getOriginalLocation();
                    restoreListener.onRestoreProgressUpdate();
                    // The key length is the hash's UTF-8 byte count; for example, a 40-character
                    // ASCII hash gives 40. restoreContent gets it along with the original path as
                    // destination.
                    final int keyLength = keySeed.getBytes(CHAR_ENCODER).length;
                    final File restoredData = quarantineUtils.restoreContent(quarantinedFile, keyLength, originalItemPath);
                    // The item itself carries out the final restore; only on success are the
                    // record, the cache entry and the quarantined file removed.
                    if(antivirusQuarantinedItem.restore(restoredData, restoreListener, context)) {
                        // Fetched by original location before the record is deleted; this is the
                        // object onRestoreComplete receives.
                        final AntivirusQuarantinedFile file = antivirusQuarantineStorage.getQuarantinedFile(antivirusQuarantinedItem.getOriginalLocation());
                        antivirusQuarantineStorage.deleteQuarantinedItem(antivirusQuarantinedItem);
                        antivirusConfigCache.removeQuarantinedPath(quarantinedItemPath);
                        deleteFile(quarantinedFile);
                        // Only file items get a completion callback here; a restored application
                        // gets none from this method.
                        sendRestoreNotification(antivirusQuarantinedItem, file);
                    } else {
                        restoreListener.onRestoreFailure(antivirusQuarantinedItem.get(), null);
                    }
                } else {
                    restoreListener.onRestoreFailure(antivirusQuarantinedItem.get(), null);
                }
            } catch (IOException e) {
                LOGGER.error("exception observed");
                restoreListener.onRestoreFailure(antivirusQuarantinedItem.get(), e);
            } catch (Throwable e) {
                restoreListener.onRestoreFailure(antivirusQuarantinedItem.get(), null);
                throw e;
            }
        }

        private void sendRestoreNotification(final AntivirusQuarantinedItem antivirusQuarantinedItem,
                                             final QuarantinedFile file) {
            if (antivirusQuarantinedItem instanceof AntivirusQuarantinedFile) {
                restoreListener.onRestoreComplete(file);
            }
        }

        private RestoreTask(final AntivirusQuarantinedItem antivirusQuarantinedItem, final RestoreListener restoreListener) {
            this.antivirusQuarantinedItem = antivirusQuarantinedItem;
            this.restoreListener = restoreListener;
        }
    }

    /**
     * Bus receiver that completes an application quarantine once the package-uninstalled message
     * for its package arrives.
     */
    private final class UninstallCompletionListener implements MessageReceiver {

        private final MalwareApplication malwareApplication;
        private final QuarantineListener quarantineListener;
        private final File extractedApk;
        private final ScheduledFuture scheduledFutureTask;

        private UninstallCompletionListener(final MalwareApplication malwareApplication, final QuarantineListener quarantineListener,
                                            final File extractedApk, final ScheduledFuture scheduledFutureTask) {
            this.malwareApplication = malwareApplication;
            this.quarantineListener = quarantineListener;
            this.extractedApk = extractedApk;
            this.scheduledFutureTask = scheduledFutureTask;
        }

        @Override
        public void receive(Message2 message) throws MessageDeliveryException {
            // The message carries the package name in the "package" extra; messages for other
            // packages are ignored and leave the receiver registered.
            final String packageName = message.getExtras().getString("package");
            if (malwareApplication.getPackageName().equals(packageName)) {
                // Cancelling the pending timeout stops UninstallFailedTask from also reporting
                // failure and deleting the APK; after quarantining, the receiver unregisters
                // itself so later messages are not handled.
                scheduledFutureTask.cancel(true);
                quarantineUtils.quarantineApp(extractedApk, quarantineListener, malwareApplication, antivirusConfigStorage,
                    antivirusQuarantineStorage, antivirusConfigCache);
                messageBus.unregister("net.quaritor.mobicontrol.PACKAGE_UNINSTALLED", this);
            }
        }
    }
}

/*
 * Runs a multi-threaded scan that gathers installed package names and APK file paths, then hands
 * them to the antivirus engine as one batch. Each run clears the shared queues, records the engine
 * version and start time, and fills the file queue from the given path. When requested, it also
 * fills the application queue. Four workers then drain both queues at the same time into scanList.
 * Once they finish, an empty batch is recorded at once as a clean scan. The single-item scans for
 * one application or one file skip the queues and call the engine directly.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.content.pm.ApplicationInfo;

import com.lantavia.antimalware.falx.BDAVSDK;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusCore;
import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ScanExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BdCloudScanner extends BaseScanner {

    private static final Logger LOGGER = LoggerFactory.getLogger(BdCloudScanner.class);

    /**
     * Each run starts this many workers, and all of them drain the same two queues.
     */
    private static final int THREAD_COUNT = 4;

    private final BdCloudScannerHelper bdCloudScannerHelper;
    private final ScanStorageHelper scanStorageHelper;
    /**
     * Collects package names and file paths from all workers. It also serves as the lock that
     * keeps runs apart.
     */
    private final Queue<String> scanList;
    /**
     * Not final, because each run replaces it with the queue built from the scan path.
     */
    private Queue<File> filesToScan;
    /**
     * Replaced only when installed apps are scanned; otherwise it stays as the empty queue cleared
     * at run start.
     */
    private Queue<ApplicationInfo> applicationsToScan;
    private final BdScanThrottlingHelper bdScanThrottlingHelper;

    @Inject
    BdCloudScanner(AntivirusCore antivirusCore,
                   ScanExecutor scanExecutor,
                   BdCloudScannerHelper bdCloudScannerHelper,
                   ScanStorageHelper scanStorageHelper,
                   BdScanThrottlingHelper bdScanThrottlingHelper) {
        super(antivirusCore, scanExecutor, scanStorageHelper);
        this.bdCloudScannerHelper = bdCloudScannerHelper;
        this.scanStorageHelper = scanStorageHelper;
        this.bdScanThrottlingHelper = bdScanThrottlingHelper;
        scanList = new ConcurrentLinkedQueue<>();
        filesToScan = new ConcurrentLinkedQueue<>();
        applicationsToScan = new ConcurrentLinkedQueue<>();
    }

    @Override
    protected void addFileToQueue(File file, Queue<File> queue) {
        // The suffix match is case-sensitive, so a file ending in ".APK" is not queued.
        if (file != null && file.getAbsolutePath().endsWith(".apk")) {
            queue.add(file);
        }
    }

    private void addApplicationToScanList() {
        // Several workers poll at once, so the queue can empty between isEmpty and poll.
        while (!applicationsToScan.isEmpty()) {
            ApplicationInfo application = applicationsToScan.poll();
            // A null here means another worker took the last element first. Packages with an empty
            // name are also dropped.
            if (application != null && !application.packageName.isEmpty()) {
                LOGGER.debug("Adding application to scan list : {}", application.packageName);
                scanList.add(application.packageName);
            }
        }
    }

    private void addFilesToScanList() {
        while (!filesToScan.isEmpty()) {
            // A poll lost to another worker gives null, and getAbsoluteFilePath passes that null
            // through to the emptiness check.
            final String path = getAbsoluteFilePath(filesToScan.poll());
            if (bdCloudScannerHelper.isEmpty(path)) {
                continue;
            }
            // Paths the antivirus configuration rejects are left out of the batch.
            if (bdCloudScannerHelper.shouldScanFile(path)) {
                LOGGER.debug("Adding file to scan list :  {}", path);
                scanList.add(path);
            } else {
                LOGGER.debug("File ignored already scanned:  {}", path);
            }
        }
    }

    private static String getAbsoluteFilePath(File file) {
        return file != null ? file.getAbsolutePath() : null;
    }

    @Override
    protected void scan(ScanListener listener, String path, boolean isScanInstalledApps) {
        // One run at a time on the shared queues; the lock is not this object's, so the base
        // class's synchronized scan and isScanInProgress are not held up by a running scan.
        synchronized (scanList) {
            scanQueues(listener, path, isScanInstalledApps);
        }
    }

    private void scanQueues(ScanListener listener, String path, boolean isScanInstalledApps) {
        // Clears leftovers from an earlier run, including one that ended on an interrupt before
        // scanList was read.
        scanList.clear();
        applicationsToScan.clear();
        filesToScan.clear();

        scanStorageHelper.saveAntivirusVersion(BDAVSDK.getVersion());
        // The duration stored at completion is measured from this start time.
        scanStorageHelper.setLastScanStartTime(new Date().getTime());
        scanStorageHelper.checkAndReport();
        // Must be set before the workers are submitted, because they read the field when they run.
        filesToScan = getFilesFromPath(path);
        if (isScanInstalledApps) {
            applicationsToScan = bdCloudScannerHelper.getInstalledApplications();
        }

        ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
        final List<Future<Void>> futureList = new ArrayList<>(THREAD_COUNT);
        for (int iterator = 0; iterator < THREAD_COUNT; iterator++) {
            futureList.add(executor.submit(createChildScanner()));
        }

        // Every worker is awaited before scanList is read, so the batch is complete. A failed
        // worker is logged and the rest are still awaited; an interrupted wait abandons the scan.
        for (Future<Void> future : futureList) {
            try {
                future.get();
            } catch (InterruptedException exception) {
                LOGGER.error("Interrupted", exception);
                Thread.currentThread().interrupt();
                executor.shutdownNow();
                return;
            } catch (ExecutionException exception) {
                LOGGER.error("Failed", exception);
            }
        }
        // With nothing to scan, the engine is not called, so completion is recorded here with zero
        // infected items and a zero-count message.
        if (scanList.isEmpty()) {
            LOGGER.debug("Scan completed");
            scanStorageHelper.updateLastScanDetails(0);
            bdCloudScannerHelper.sendMessageToDs();
        } else {
            // The engine gets a copy, so a later run clearing scanList does not change the list it
            // received.
            antivirusCore.scan(new ArrayList<>(scanList));
        }
        executor.shutdown();
    }

    private ChildScanner createChildScanner() {
        return new ChildScanner();
    }

    @Override
    public List<MalwareFile> scan(String path, ScanListener listener) {
        // Scans files under the path only, not installed apps. The returned list is always empty
        // because findings are not returned from this call.
        scan(listener, path, false);
        return new ArrayList<>();
    }

    @Override
    public Optional<MalwareApplication> scan(ApplicationInfo application) {
        // A package under throttling is skipped entirely, with no start time and no engine call.
        if (bdScanThrottlingHelper.isPackageUnderThrottling(application.packageName)) {
            LOGGER.debug("Throttling the scan request for {} ", application.packageName);
        } else {
            // Registers the package with the throttling helper before the engine is called.
            bdScanThrottlingHelper.handleThrottling(application.packageName);
            scanStorageHelper.setLastScanStartTime(new Date().getTime());
            antivirusCore.scan(Collections.singletonList(application.packageName));
        }
        return Optional.absent();
    }

    @Override
    public Optional<MalwareFile> scan(File file) {
        final String filePath = file.getAbsolutePath();
        // Only files ending in ".apk" (case-sensitive) that the configuration accepts are sent.
        // Other files return absent with no other effect.
        if (filePath.endsWith(".apk") && bdCloudScannerHelper.shouldScanFile(filePath)) {
            scanStorageHelper.setLastScanStartTime(new Date().getTime());
            antivirusCore.scan(file.getPath());
        }
        return Optional.absent();
    }

    /**
     * Drains the application queue first, then the file queue. Four of these run together on one
     * shared scanner.
     */
    private class ChildScanner implements Callable<Void> {

        @Override
        public Void call() {
            scanApplicationQueue(BdCloudScanner.this);
            scanFileQueue(BdCloudScanner.this);

            return null;
        }
    }

    static void scanApplicationQueue(BdCloudScanner bdCloudScanner) {
        bdCloudScanner.addApplicationToScanList();
    }

    static void scanFileQueue(BdCloudScanner bdCloudScanner) {
        bdCloudScanner.addFilesToScanList();
    }
}

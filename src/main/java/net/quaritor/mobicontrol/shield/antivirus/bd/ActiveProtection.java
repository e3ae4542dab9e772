/*
 * Runs on-access malware scans for three triggers: files appearing in the downloads folder,
 * installed or replaced packages, and newly mounted removable storage. Each trigger wraps a
 * Runnable in an executor task and queues it on ScanExecutor. The Runnable calls Scanner and
 * reports any hit to a static ProtectionServiceListener shared by all instances. That listener
 * must be set through setProtectionServiceListener before a scan reports malware, since every
 * Runnable reads it directly. Download scans are debounced per absolute path through JOB_TIMERS.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import net.quaritor.mobicontrol.shield.antivirus.MalwareApplication;
import net.quaritor.mobicontrol.shield.antivirus.MalwareFile;
import net.quaritor.mobicontrol.shield.antivirus.ProtectionServiceListener;
import net.quaritor.mobicontrol.shield.antivirus.ScanResults;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ActiveProtectionTask;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.RemovableStorageScanTask;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ScanExecutor;
import net.quaritor.mobicontrol.shield.scan.ScanListener;
import net.quaritor.mobicontrol.shield.scan.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveProtection {
    private static final Logger LOGGER = LoggerFactory.getLogger(ActiveProtection.class);

    /**
     * Delay in milliseconds between the first download event for a path and queuing its scan;
     * further events for that path during this second are dropped.
     */
    private static final long WAIT_TIME = 1000L;
    /**
     * Pending debounce timers keyed by absolute path, static so all instances share them. An entry
     * lives from scheduling until submitDownloadFileRunnableToExecutor removes it.
     */
    private static final Map<String, Timer> JOB_TIMERS = new ConcurrentHashMap<>();

    private final Context context;
    private final ScanExecutor scanExecutor;
    private final Scanner scanner;

    /**
     * Static, so a listener set once through BdProtectionService.restart serves every
     * ActiveProtection instance the provider hands out.
     */
    private static ProtectionServiceListener protectionServiceListener;

    @Inject
    public ActiveProtection(Context context, ScanExecutor scanExecutor, Scanner scanner) {
        this.context = context;
        this.scanExecutor = scanExecutor;
        this.scanner = scanner;
    }

    /**
     * Returns null when the package is not installed, for example when it was removed between the
     * broadcast and the scan; ScanPackageRunnable then skips the scan.
     */
    private ApplicationInfo getApplicationInfo(String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("Name Not Found: ", e);
        }
        return applicationInfo;
    }

    public static void setProtectionServiceListener(ProtectionServiceListener serviceListener) {
        ActiveProtection.protectionServiceListener = serviceListener;
    }

    /**
     * Example: a file written and then renamed into downloads can fire two events within the
     * second. The first schedules a timer, and the second finds the path already in JOB_TIMERS and
     * is ignored, so the file is scanned once.
     */
    void scanFileFromDownloads(final File file) {
        if (!JOB_TIMERS.containsKey(file.getAbsolutePath())) {
            final Timer timer = new Timer();
            JOB_TIMERS.put(file.getAbsolutePath(), timer);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        submitDownloadFileRunnableToExecutor(file);
                    } finally {
                        // Cancels the one-shot Timer in finally so its thread ends even if queuing
                        // throws.
                        timer.cancel();
                    }
                }
            }, WAIT_TIME);
        }
    }

    void scanInstalledPackage(Intent intent) {
        // For a package broadcast the data URI is "package:com.example.app", whose scheme-specific
        // part is the package name "com.example.app".
        final String packageName = intent.getData().getSchemeSpecificPart();
        scanExecutor.addTask(new ActiveProtectionTask(new ScanPackageRunnable(packageName)));
    }

    void scanRemovableStorage(final String mountPath) {
        LOGGER.debug(": {}",mountPath);

        scanExecutor.addTask(new RemovableStorageScanTask(new ScanRemovableStorageTask(mountPath)));
    }

    void submitDownloadFileRunnableToExecutor(File file) {
        LOGGER.debug(": {}", file.getAbsolutePath());

        scanExecutor.addTask(new ActiveProtectionTask(new ScanDownloadedFileRunnable(file)));
        // The path is removed only after the task is queued, so an event arriving after this point
        // starts a fresh one-second timer and a new scan.
        JOB_TIMERS.remove(file.getAbsolutePath());
    }

    private final class ScanPackageRunnable implements Runnable {

        private final String packageName;

        private ScanPackageRunnable(String name) {
            this.packageName = name;
        }

        @Override
        public void run() {
            ApplicationInfo applicationInfo = getApplicationInfo(packageName);

            if (applicationInfo != null) {
                final Optional<MalwareApplication> malwareApp = scanner.scan(applicationInfo);

                if (malwareApp.isPresent()) {
                    protectionServiceListener.malwareApplicationDetected(malwareApp.get());
                }
            }
        }
    }

    private final class ScanRemovableStorageTask implements Runnable {
        private final String mountPath;

        private ScanRemovableStorageTask(String mountPath) {
            this.mountPath = mountPath;
        }

        @Override
        public void run() {
            // Scans the whole mount path synchronously, logging only progress, and reports each
            // returned MalwareFile one by one.
            for (MalwareFile malFile : scanner.scan(mountPath, new ScanListener() {
                @Override
                public void onScanStart() {
                }

                @Override
                public void onProgressUpdate(ScanProgressEventType event, String info) {
                    LOGGER.debug("Scanning Sdcard:{}", info);
                }

                @Override
                public void onScanComplete(ScanResults results) {
                }
            })) {
                protectionServiceListener.malwareFileDetected(malFile);
            }
        }
    }

    private final class ScanDownloadedFileRunnable implements Runnable {

        private final File file;

        private ScanDownloadedFileRunnable(File file) {
            this.file = file;
        }

        @Override
        public void run() {
            final Optional<MalwareFile> malwareFile = scanner.scan(file);

            if (malwareFile.isPresent()) {
                LOGGER.debug("Malware file found from downloads : {}",file.getAbsolutePath());
                protectionServiceListener.malwareFileDetected(malwareFile.get());
            }
        }
    }
}

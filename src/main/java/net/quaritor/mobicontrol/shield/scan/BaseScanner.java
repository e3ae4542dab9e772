/*
 * Base for scanners that run a full scan as a queued task. scan(listener) checks that the SDK is
 * initialised and antivirus is enabled, then queues a non-removable storage task. That task's
 * runner calls the subclass's scan(listener, path, true) with the external storage directory.
 * getFilesFromPath gives subclasses a recursive file listing, while isScanInProgress and cleanup
 * delegate to the ScanExecutor.
 */
package net.quaritor.mobicontrol.shield.scan;

import android.annotation.SuppressLint;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.quaritor.mobicontrol.shield.antivirus.AntivirusCore;
import net.quaritor.mobicontrol.shield.antivirus.bd.ScanExecutorTaskType;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.NonRemovableStorageScanTask;
import net.quaritor.mobicontrol.shield.antivirus.bd.executor.ScanExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseScanner implements Scanner {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaseScanner.class);

    private final ScanExecutor scanExecutor;
    protected final AntivirusCore antivirusCore;
    private final ScanStorageHelper scanStorageHelper;

    BaseScanner(final AntivirusCore antivirusCore,
                final ScanExecutor scanExecutor,
                final ScanStorageHelper scanStorageHelper) {
        this.antivirusCore = antivirusCore;
        this.scanExecutor = scanExecutor;
        this.scanStorageHelper = scanStorageHelper;
    }

    protected abstract void scan(final ScanListener scanListener, final String path, final boolean fullScan);

    private void startScanTask(final ScanListener scanListener) {
        BdScanRunner bdScanRunner = new BdScanRunner(scanListener);
        NonRemovableStorageScanTask task = new NonRemovableStorageScanTask(bdScanRunner);
        scanExecutor.addTask(task);
    }

    /**
     * Depth-first walk that adds every regular file under path to files; listFiles returns null
     * for a non-directory or an unreadable one, which adds nothing.
     */
    private void traversePath(final String path, Queue<File> files) {
        File[] directories = new File(path).listFiles();
        if (directories != null) {
            for (File file : directories) {
                // isInterrupted does not clear the flag, so after one level returns, each
                // enclosing level also returns at its next entry, and the queue holds only what
                // was found so far.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                if (file.isDirectory()) {
                    traversePath(file.getAbsolutePath(), files);
                }
                if (file.isFile()) {
                    addFileToQueue(file, files);
                }
            }
        }
    }

    /**
     * Hook that lets subclasses filter or transform files before they are queued.
     */
    protected void addFileToQueue(File file, Queue<File> files) {
        files.add(file);
    }

    @Override
    public void cleanup() {
        scanExecutor.shutDown();
    }

    ConcurrentLinkedQueue<File> getFilesFromPath(final String path) {
        ConcurrentLinkedQueue<File> files = new ConcurrentLinkedQueue<>();
        traversePath(path, files);
        return files;
    }

    /**
     * Both synchronized methods share this instance's lock, so a progress check never overlaps the
     * check-and-queue in scan.
     */
    @SuppressLint("VisibleForTests")
    @Override
    public synchronized boolean isScanInProgress() {
        return scanExecutor.isTaskInProgress(ScanExecutorTaskType.NON_REMOVABLE_STORAGE_SCAN);
    }

    @Override
    public synchronized void scan(final ScanListener scanListener) {
        // When either condition fails, nothing is queued and the listener is not called.
        if (antivirusCore.isSdkInitialised() && scanStorageHelper.isAntivirusEnabled()) {
            startScanTask(scanListener);
        } else {
            LOGGER.debug("-Sdk failed to initialize-");
        }
    }

    /**
     * Non-static so that run can reach the subclass's scan and the enclosing scanner's helper;
     * each run is a full scan of the external storage directory.
     */
    private class BdScanRunner implements Runnable {
        private final ScanListener scanListener;

        BdScanRunner(final ScanListener scanListener) {
            this.scanListener = scanListener;
        }

        @Override
        public void run() {
            BaseScanner.this.scan(scanListener, scanStorageHelper.getExternalStorageDirectory(), true);
        }
    }
}

/*
 * Hands finished ScanResults to a ScanListener on one background thread, so callers return at once
 * and results are delivered one at a time in submission order.
 */
package net.quaritor.mobicontrol.shield.antivirus.bd;

import com.google.inject.Provider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import net.quaritor.mobicontrol.shield.antivirus.ScanResults;
import net.quaritor.mobicontrol.shield.scan.ScanListener;

public class ScanResultProcessor {
    /**
     * A single worker thread means a slow listener delays later results instead of running them in
     * parallel.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final Provider<ScanListener> scanListenerProvider;

    @Inject
    public ScanResultProcessor(Provider<ScanListener> scanListenerProvider) {
        this.scanListenerProvider = scanListenerProvider;
    }

    public synchronized void processScanResults(ScanResults scanResults) {
        executorService.submit(new ScanResultsTask(scanResults));
    }

    private final class ScanResultsTask implements Runnable {
        private final ScanResults scanResults;

        private ScanResultsTask(ScanResults scanResults) {
            this.scanResults = scanResults;
        }

        @Override
        public void run() {
            // A listener is taken from the provider for each result rather than cached.
            final ScanListener scanListener = scanListenerProvider.get();
            scanListener.onScanComplete(scanResults);
        }
    }
}

/*
 * Background SNTP loop on its own thread. Each round asks the primary server, then the secondary
 * if that fails, writes the corrected time through TimeSyncManager when the offset is large
 * enough, and records the sync moment in TimeCacheStorage. A successful round sleeps for the sync
 * interval and a failed one for the error interval; start and stop own the worker thread, and an
 * interrupt ends the loop.
 */
package app.timesync;

import app.util2.StringUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class TimeSyncTask implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(TimeSyncTask.class);

    /**
     * Timeout handed to each server query: 300000 ms, five minutes.
     */
    private static final long DEFAULT_TIMEOUT_MS = 300000L;
    /**
     * Offsets whose magnitude is below this are not written to the clock, though the sync is still
     * recorded.
     */
    private static final double ADJUST_THRESHOLD_SECONDS = 1.0D;
    private final long syncIntervalMs;
    private final long errorIntervalMs;
    private final String primaryServer;
    private final String secondaryServer;
    private final TimeSyncManager timeSettings;
    private final NtpClient sntpClient;
    private final TimeCacheStorage lastSyncRecorder;
    private Thread worker;
    private boolean running;

    TimeSyncTask(long syncIntervalMs, long errorIntervalMs, String primaryServer, String secondaryServer,
                 TimeSyncManager timeSettings, NtpClient sntpClient, TimeCacheStorage lastSyncRecorder) {
        this.syncIntervalMs = syncIntervalMs;
        this.errorIntervalMs = errorIntervalMs;
        this.primaryServer = primaryServer;
        this.secondaryServer = secondaryServer;
        this.timeSettings = timeSettings;
        this.sntpClient = sntpClient;
        this.lastSyncRecorder = lastSyncRecorder;
    }

    private boolean syncWithServer(String server) {
        boolean result = false;

        if (StringUtils.isEmpty(server)) {
            LOG.warn("Timesync error. Sntp server should not be null");
            return false;
        }

        NtpPacket response = this.sntpClient.queryServer(server, DEFAULT_TIMEOUT_MS);

        if ((response != null) && (response.isSuccessful())) {
            result = true;
        }

        if (result) {
            double offset = response.getOffset();
            // Example: an offset of 0.4 skips setTime while -2.5 sets the clock; the result of
            // setTime is not checked.
            if (Math.abs(offset) >= ADJUST_THRESHOLD_SECONDS) {
                long localTime = this.sntpClient.toLocalTime(response);
                this.timeSettings.setTime(localTime);
            }
            this.lastSyncRecorder.setCachedTime(System.currentTimeMillis());
        }

        return result;
    }

    private boolean syncWithAnyServer() {
        // The secondary is tried only when the primary fails or is empty; if both are empty, the
        // round fails.
        boolean result = syncWithServer(primaryServer);

        if (!result) {
            result = syncWithServer(secondaryServer);
        }

        return result;
    }

    public void reset() {
    }

    public void start() {
        // Stopping first interrupts any earlier worker, so start can be called again without
        // leaving two threads.
        stop();

        this.worker = new Thread(this);
        this.running = true;
        this.worker.setName("timesync" + this.worker.toString());
        this.worker.start();
    }

    public void stop() {
        if (this.running) {
            this.worker.interrupt();

            this.running = false;
        }
    }

    @Override
    public void run() {
        // The loop ends either on the interrupt flag seen here or on InterruptedException from
        // sleep, which clears the flag and so needs the break.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                LOG.debug("started");
                boolean result = syncWithAnyServer();
                if (result) {
                    Thread.sleep(this.syncIntervalMs);
                } else {
                    Thread.sleep(this.errorIntervalMs);
                }
            } catch (InterruptedException e) {
                LOG.debug("stopped");

                break;
            }
        }
    }
}

/*
 * Runs one NTP query on a single-thread executor with a timeout in milliseconds, and converts the
 * resulting offset into a corrected local time.
 */
package app.timesync;

import com.google.inject.Inject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.schedule.SystemClock2;

public class NtpClient {

    private final SystemClock2 clock;

    @Inject
    public NtpClient(SystemClock2 clock) {
        this.clock = clock;
    }

    public long toLocalTime(NtpPacket packet) {
        // The offset is scaled by 1000, so it is treated as seconds: an offset of 0.25 adds 250 ms
        // to clock.now().
        return clock.now() + (long) (packet.getOffset() * 1000.0);
    }

    public NtpPacket queryServer(String serverIp, long timeout) {
        NtpFutureTask task = new NtpFutureTask(new NtpRequest(serverIp, clock));
        ExecutorService executorService = Executors.newFixedThreadPool(1);
        try {
            executorService.execute(task);
            // NtpFutureTask.get returns null on timeout or failure instead of throwing, so this
            // method returns null in those cases.
            return task.get(timeout, TimeUnit.MILLISECONDS);
        } finally {
            executorService.shutdown();
            try {
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

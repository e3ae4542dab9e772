package compat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Closes an executor service the way ExecutorService.close does on newer platforms: no new
 * tasks, then waits until the submitted ones are done. An interrupt stops the running tasks and
 * is kept on the thread.
 */
public final class AlarmHelper {
    private static final long WAIT_DAYS = 1L;

    private AlarmHelper() {
    }

    public static void closeQuietly(final ExecutorService executorService) {
        if (executorService.isTerminated()) {
            return;
        }
        executorService.shutdown();
        boolean interrupted = false;
        while (!executorService.isTerminated()) {
            try {
                executorService.awaitTermination(WAIT_DAYS, TimeUnit.DAYS);
            } catch (InterruptedException e) {
                if (!interrupted) {
                    executorService.shutdownNow();
                    interrupted = true;
                }
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}

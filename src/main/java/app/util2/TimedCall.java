package app.util2;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Use to execute a Callable asynchronously with a timeout.
 */
public final class TimedCall {

    private TimedCall() {
    }

    /**
     * Execute a Callable asynchronously with a timeout.
     * This method uses a SingleThreadExecutorService to execute the Callable.
     * When ending, this method ensures that this SingleThreadExecutorService is terminated.
     *
     * @param timeout  duration to wait for callable to finish, in the given unit
     * @param unit     unit of the timeout
     * @param callable task to execute
     * @return callable result
     * @throws TimeoutException     if callable does not finish within the timeout
     * @throws ExecutionException   if callable throws an exception
     * @throws InterruptedException if thread is interrupted while waiting for result
     */
    public static <T> T callWithTimeout(final long timeout, final TimeUnit unit, final Callable<T> callable) throws TimeoutException, ExecutionException, InterruptedException {
        // Each call gets its own single-thread executor with a named thread. The finally block
        // shuts it down on every exit path.
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "remote-method-util"));
        Future<T> future = executor.submit(callable);
        try {
            return future.get(timeout, unit);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the task's thread. The callable stops only if it reacts to
            // interruption.
            future.cancel(true);
            throw e;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that waiting cleared, so callers up the stack still see
            // it.
            Thread.currentThread().interrupt();
            throw e;
        } finally {
            // shutdownNow interrupts a task that is still running but does not wait for its thread
            // to end.
            executor.shutdownNow();
        }
    }
}

package app.integrity;

/**
 * In PlayIntegrityScheduler, calling schedule again replaces the earlier periodic job instead of
 * adding a second one.
 */
public interface AttestationScheduler {
    /**
     * Sets up a periodic work request using {@link androidx.work.WorkManager}, which will initially
     * be delayed by <code>initialDelayMillis</code> milliseconds and then repeated every
     * <code>repeatIntervalMillis</code> milliseconds.
     *
     * @param initialDelayMillis delay in milliseconds before initial execution
     * @param repeatIntervalMillis interval in milliseconds between executions
     */
    void schedule(long initialDelayMillis, long repeatIntervalMillis);

    /**
     * Cancels the periodic work request using {@link androidx.work.WorkManager}.
     */
    void cancel();
}

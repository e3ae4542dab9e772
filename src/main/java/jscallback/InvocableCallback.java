package jscallback;

public abstract class InvocableCallback {
    private final long timeoutMillis;

    /**
     * Stored as given. CallbackHandler passes it on unchanged when it schedules the timeout job.
     */
    public InvocableCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public abstract Object invoke(String threadName, Object... args);

    public long getTimeoutMillis() {
        return timeoutMillis;
    }
}

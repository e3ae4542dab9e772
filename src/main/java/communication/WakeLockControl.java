package communication;

/**
 * Controls to acquire / release wakelock for current agent instance
 */
public interface WakeLockControl {
    /**
     * Implementations decide what happens on repeated calls.
     */
    void acquire();
    void release();
}

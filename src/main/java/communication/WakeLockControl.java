package communication;

import com.google.inject.ImplementedBy;

/**
 * Controls to acquire / release wakelock for current agent instance
 */
@ImplementedBy(PartialWakeLockControl.class)
public interface WakeLockControl {
    /**
     * Implementations decide what happens on repeated calls.
     */
    void acquire();
    void release();
}

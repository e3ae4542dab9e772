/*
 * setState saves the new state before acting on it, so the same state can be replayed later.
 * dispatchState then maps STARTED to acquiring the wake lock and FINISHED to releasing it. At
 * post-startup, restoreState reads the saved state and dispatches it again, so a restart during
 * processing takes the lock back.
 */
package communication;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Records and restores the process jobs state. While jobs are in progress
 * the wake lock is held; it is released once they are finished.
 */
@Subscriber
public class ProcessJobsManager {
	private static final Logger logger = LoggerFactory.getLogger(ProcessJobsManager.class);

    private ProcessJobsState state;
    private final ProcessJobsStateStorage stateStorage;
    private final WakeLockControl wakeLock;

    @Inject
    public ProcessJobsManager(ProcessJobsStateStorage stateStorage, WakeLockControl wakeLock) {
        this.stateStorage = stateStorage;
        this.wakeLock = wakeLock;
    }

    public void setState(ProcessJobsState newState)
    {
        this.state = newState;

        // A null state is logged and not saved by the storage.
        stateStorage.saveState(state);

        logger.debug("- current state set to {}", state.getValue());
        dispatchState(state);
    }

    private void acquireWakeLock() {
        wakeLock.acquire();
    }

    public void releaseWakeLock() {
        wakeLock.release();
    }

    private void dispatchState(ProcessJobsState aState)
    {
        if (aState == ProcessJobsState.STARTED) {
            acquireWakeLock();
        } else
        if (aState == ProcessJobsState.FINISHED) {
            // With nothing saved, startup restores FINISHED and calls release on a lock that is
            // not held. The partial wake lock control then only logs a warning.
            releaseWakeLock();
        } else {
            logger.debug("- state {} has no tasks", state.getValue());
        }
    }

    @Subscriptions({
        @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup")
    })
    public void restoreState()
    {
        // A missing value loads as FINISHED. A stored string matching neither constant gives an
        // absent Optional, and get() on it throws IllegalStateException.
        state = stateStorage.loadState().get();
        dispatchState(state);
    }
}

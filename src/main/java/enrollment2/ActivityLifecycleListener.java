package enrollment2;

import app.setup.ActivityFinisher;

/**
 * Receives lifecycle events of the parent activity; each implementation decides which handler
 * types it acts on.
 */
public interface ActivityLifecycleListener {
    /**
     * Event to notify about parent activity lifecycle event.
     */
    void onLifecycleEvent(ActivityFinisher lifecycleHandler);
}

package lockdown;

/**
 * Class that does nothing onStart and onStop
 */
public class NoOpLifecycleListener implements LockdownStateListener {
    /**
     * Use where a LockdownStateListener is required but lockdown start and stop need no reaction.
     */
    @Override
    public void onStart() {
        // Implementation not required.
    }

    @Override
    public void onStop() {
        // Implementation not required.
    }
}

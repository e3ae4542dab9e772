package app.location;

/**
 * Listener to be passed to {@link TrackingLocationListener } constructor.
 *
 */
public abstract class AbstractLocationListener implements LocationEventListener {
    @Override
    public abstract void onLocationEvent(LocationEvent location);

    /**
     * Called when tracking passes its maximum duration, so buffered state can be dropped.
     */
    abstract void onReset();
}

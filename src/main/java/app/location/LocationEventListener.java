package app.location;

/**
 * LocationEvent listener
 */
public interface LocationEventListener {

    /**
     * Location event
     *
     * @param event location event
     */
    void onLocationEvent(LocationEvent event);

}

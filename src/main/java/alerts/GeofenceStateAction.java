/*
 * Timer action for one geofence state and one target status. When it fires, it reports the status
 * to the states processor and then resets the stored status for that state and target. When it is
 * removed before or after firing, it deletes that stored status from the geofence storage instead.
 * The state id and expected status are fixed at construction, so each pending timer needs its own
 * action.
 */
package alerts;

import app.schedule.Installable;

import geofence.GeofenceStateStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class GeofenceStateAction implements Installable {
    private final StatesProcessor statesProcessor;
    private final GeofenceStateStorage storage;
    private final String stateId;
    private final StateStatus expectedStatus;
    private static final Logger logger = LoggerFactory.getLogger(GeofenceStateAction.class);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    public GeofenceStateAction(StatesProcessor statesProcessor, GeofenceStateStorage geofenceStatesAgentStorage, String stateId, StateStatus expectedStatus) {
        this.statesProcessor = statesProcessor;
        this.storage = geofenceStatesAgentStorage;
        this.stateId = stateId;
        this.expectedStatus = expectedStatus;
    }

    @Override // app.schedule.Installable
    public void onRemoved() {
        logger.debug("removing {}", this.stateId);
        this.storage.removeStateStatus(this.stateId, this.expectedStatus);
    }

    @Override // app.schedule.Installable
    public void onTriggered() {
        logger.debug("start");
        this.statesProcessor.updateStatus(this.stateId, this.expectedStatus);
        this.storage.resetStateStatus(this.stateId, this.expectedStatus);
    }
}

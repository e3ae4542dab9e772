/*
 * Runs geofence states. start loads the states, indexes which states use each fence, then builds a
 * location service over the loaded fences and starts it; stop tears all of that down and resets
 * the timer helper. Each fence position message records the fence's last position. For each state
 * using that fence, it starts either an ACTIVE timer with the state's in-time or, once all the
 * state's fences report position 1 or 3, an INACTIVE timer with its out-time. start, stop, restart
 * and the message handler are synchronized on the engine.
 */
package alerts;

import app.location.LocationService;
import app.location.LocationServiceFactory;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import com.google.inject.Inject;

import geofence.Fence;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;

@Subscriber
public final class GeofenceEngine {
    private final GeofenceStatesScheduler stateTimerHelper;
    private final GeofenceStatesLoader statesStorage;
    private final LocationServiceFactory filterFactory;
    private final MessageBus messageBus;
    /**
     * Null until the first start that finds states; stop stops the service but keeps the
     * reference.
     */
    private LocationService continuousLocationFilter;
    /**
     * Fence id to the ids of the states using it; filled by indexFences and emptied by stop.
     */
    private Map<Integer, List<String>> fenceStateIds;
    private Map<String, GeofenceStateData> states;
    /**
     * Last reported position per fence id. It is kept across messages so a state with several
     * fences can be judged as a whole, and cleared by stop.
     */
    private final Map<Integer, Integer> fenceStatuses;
    private static final Logger logger = LoggerFactory.getLogger(GeofenceEngine.class);

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }
    }

    @Inject
    public GeofenceEngine(
            GeofenceStatesScheduler geofenceStateTimerHelper,
            GeofenceStatesLoader geofenceStatesStorage,
            LocationServiceFactory continuousLocationFilterFactory,
            MessageBus messageBus) {
        this.stateTimerHelper = geofenceStateTimerHelper;
        this.statesStorage = geofenceStatesStorage;
        this.filterFactory = continuousLocationFilterFactory;
        this.messageBus = messageBus;
        this.fenceStateIds = new LinkedHashMap<>();
        this.states = MapsKt.emptyMap();
        this.fenceStatuses = new LinkedHashMap<>();
    }

    // Maps each fence id to the ids of the states that use the fence.
    private final void indexFences() {
        for (Map.Entry<String, GeofenceStateData> entry : this.states.entrySet()) {
            String id = entry.getKey();
            for (Fence fence : entry.getValue().getFenceList()) {
                if (this.fenceStateIds.get(fence.getFenceId()) != null) {
                    List<String> list = this.fenceStateIds.get(fence.getFenceId());
                    if (list != null) {
                        list.add(id);
                    }
                } else {
                    this.fenceStateIds.put(fence.getFenceId(), CollectionsKt.mutableListOf(new String[]{id}));
                }
            }
        }
    }

    private final synchronized void restart() {
        stop();
        start();
    }

    private final synchronized void start() {
        // Loading also makes the loader cache the fences it parsed, which getFences then hands to
        // the location service.
        Map<String, GeofenceStateData> loadedStates = this.statesStorage.loadStates();
        this.states = loadedStates;
        // With no states, nothing is indexed and no location service is created or started.
        if (loadedStates.isEmpty()) {
            logger.debug("No Geofence States found.");
            return;
        }
        indexFences();
        LocationService createdService = this.filterFactory.createService(this.statesStorage.getFenceStorage(), CollectionsKt.toList(this.statesStorage.getFences()));
        this.continuousLocationFilter = createdService;
        this.messageBus.publish("net.quaritor.mobicontrol.RESET_STATES_FENCE_HANDLER");
        LocationService locationService = this.continuousLocationFilter;
        locationService.start();
        logger.debug("Geofence Engine started.");
    }

    /**
     * Works before any start: a null service is skipped and the clears act on empty collections.
     */
    private final synchronized void stop() {
        LocationService locationService = this.continuousLocationFilter;
        if (locationService != null) {
            locationService.stop();
        }
        this.fenceStateIds.clear();
        this.statesStorage.clear();
        this.states = MapsKt.emptyMap();
        this.fenceStatuses.clear();
        this.stateTimerHelper.reset();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.agentWipe"))
    public final void onAgentWipe() {
        logger.debug("Geofence Engine stopping due to AGENT_WIPE");
        stop();
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.geofence.CHANGE"))
    public final synchronized void onFenceStateChanged(Message2 message) {
        logger.debug("Fence state change received: {}", message);
        int fenceId = message.getExtraData().getInt("fenceId");
        int fencePosition = message.getExtraData().getInt("fencePosition");
        // Position 4 is dropped before it is recorded, so the fence's previous position stays in
        // fenceStatuses.
        if (fencePosition == 4) {
            return;
        }
        this.fenceStatuses.put(fenceId, fencePosition);
        List<String> list = this.fenceStateIds.get(fenceId);
        if (list != null) {
            for (String id : list) {
                GeofenceStateData geofenceStateData = this.states.get(id);
                // In both branches, a state id with no data in states is skipped.
                switch (fencePosition) {
                    case 0:
                    case 2:
                        if (geofenceStateData != null) {
                            this.stateTimerHelper.startSchedule(id, geofenceStateData.getInTimeValue(), StateStatus.ACTIVE);
                        }
                        break;
                    case 1:
                    case 3:
                        if (geofenceStateData != null) {
                            // The state only turns inactive once every one of its fences is in position 1 or 3.
                            boolean allFencesOut = true;
                            // A fence with no recorded position fails the check. Example: for a
                            // state with fences 5 and 7, where 5 reports 1 and 7 has not reported
                            // yet, no timer starts; when 7 later reports 3, the INACTIVE timer
                            // starts.
                            for (Fence fence : geofenceStateData.getFenceList()) {
                                if (!CollectionsKt.contains(SetsKt.setOf(new Integer[]{1, 3}), this.fenceStatuses.get(fence.getFenceId()))) {
                                    allFencesOut = false;
                                    break;
                                }
                            }
                            if (allFencesOut) {
                                this.stateTimerHelper.startSchedule(id, geofenceStateData.getOutTimeValue(), StateStatus.INACTIVE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    public final void onPostStartup() {
        logger.debug("Geofence Engine restarting due to LIFECYCLE_POST_STARTUP");
        // Calls start without stopping first. resumeSchedules then gets the freshly loaded states,
        // or an empty map when none were found.
        start();
        this.stateTimerHelper.resumeSchedules(this.states);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.STATES_REFRESH_CONFIGURATION"))
    public final void onStatesRefresh() {
        logger.debug("Geofence Engine restarting due to STATES_REFRESH_CONFIGURATION");
        // restart stops first, so caches, timers and the location service are rebuilt from the new
        // settings.
        restart();
    }
}

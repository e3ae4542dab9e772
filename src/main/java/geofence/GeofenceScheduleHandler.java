/*
 * Drives one geofence schedule: each trigger either starts collecting location fixes or, once
 * acquisition ends, checks the best fix against the fence rules. An inner LocationFilter, named by
 * the schedule id, keeps that best fix. Stopping the filter first makes it ignore further events,
 * so the fix handed to the rule handler is the same one stored as the last geolocation.
 */
package geofence;

import static app.util2.Preconditions2.checkArgument;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.location.LbsProvider;
import app.schedule.Installable;

public class GeofenceScheduleHandler implements Installable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GeofenceScheduleHandler.class);
    private final GeofenceSettingStorage geofenceManager;
    private final GeofenceSchedule schedule;
    private final AlertingFenceHandler ruleHandler;
    private final List<Fence> rules;
    private final LocationFilter filter;

    GeofenceScheduleHandler(final GeofenceSchedule schedule,
                            final LbsProvider locationManager,
                            final AlertingFenceHandler ruleHandler,
                            final List<Fence> rules,
                            final GeofenceSettingStorage geofenceManager) {
        // Null or empty rule lists are rejected, since a trigger with no rules would have nothing
        // to evaluate.
        checkArgument(rules != null && !rules.isEmpty(), "there must be at least one geofence rule");
        this.geofenceManager = geofenceManager;
        this.schedule = schedule;
        this.ruleHandler = ruleHandler;
        this.rules = rules;

        this.filter = new LocationFilter(locationManager, this.geofenceManager.getStateStore()) {
            @Override
            protected String getFilterId() {
                return GeofenceScheduleHandler.this.schedule.getId();
            }

            @Override
            protected void onBetterLocation() {
                // Nothing to do here; the best location is used once the schedule stops acquiring.
            }
        };
    }

    /**
     * Package-level accessor for the schedule this handler was created with.
     */
    static GeofenceSchedule getSchedule(final GeofenceScheduleHandler handler) {
        return handler.schedule;
    }

    private GeofenceSettingStorage getGeofenceManager() {
        return this.geofenceManager;
    }

    @Override
    public void onRemoved() {
        final String sched = this.schedule.getId();
        LOGGER.debug("removing schedule: {}", sched);
        // Removal stops the filter so no more events update its best fix.
        this.filter.stop();
        LOGGER.debug("unregistered schedule from LocationManager: {}", sched);
    }

    @Override
    public void onTriggered() {
        // While the schedule is acquiring, triggers start the filter; any other trigger stops it
        // and evaluates the best fix gathered.
        if (this.schedule.isAcquiring()) {
            this.filter.start();
        } else {

            this.filter.stop();
            if (this.filter.getBestLocation() == null) {
                // we are forced to give up here if the best location is null
                LOGGER.debug("best location was null. skipping this scheduled event for schedule: {}", this.schedule.getId());
            } else {

                // Rules are checked before the fix is saved as the last geolocation.
                this.ruleHandler.onLocationUpdate(this.filter.getBestLocation(), this.rules);

                // store this geolocation as the last received one.
                getGeofenceManager().getStateStore().storeLastGeolocation(GeoPoint.fromLocation(this.filter.getBestLocation()));
            }
        }
    }
}

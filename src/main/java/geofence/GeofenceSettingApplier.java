/*
 * Turns stored geofence alert settings into running location monitoring. Continuous alerts
 * (schedule index 0) feed a ContinuousFilter backed by a GPS/network provider on its own daemon
 * handler thread. Each periodic schedule is handed to the InstallStorage together with a
 * GeofenceScheduleHandler that carries its own fences. doApply starts or rebuilds everything when
 * CurrentAlerts lists anything and stops everything otherwise; rollback and wipe always stop, and
 * wipe also deletes the stored Geofencing section. The fences list is shared with the
 * ContinuousFilter, while schedules remembers what was registered so it can be removed later.
 */
package geofence;

import app.feature.FeatureException;
import app.feature.LifecycleFeature;
import app.location.FusedLocator;
import app.location.LbsProvider;
import app.location.LocationProviderSettings;
import app.location.PeriodicLocationSchedule;
import app.agent2.PhoneIdentifiers;
import execution.Pipeline;
import foregroundservice.ForegroundServiceController;
import app.permission.PermissionState;
import app.schedule.InstallStorage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.inject.Inject;
import com.google.inject.Provider;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.mobicontrol.admin.AdminContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeofenceSettingApplier extends LifecycleFeature {
    private static final Logger LOG = LoggerFactory.getLogger(GeofenceSettingApplier.class);

    /**
     * Created once and passed to the ContinuousFilter in the constructor, so refreshFences must
     * clear and refill this same instance rather than assign a new list.
     */
    private final List<Fence> fences = new ArrayList<>();
    /**
     * Schedules handed to alarmManager by the last registerSchedules call; their ids are what gets
     * removed before the next registration and on stop.
     */
    private List<GeofenceSchedule> schedules = new ArrayList<>();
    private final AlertingFenceHandler geofenceSettings;
    private final GeofenceSettingStorage settingsStorage;
    private final LbsProvider scheduleStore;
    private final InstallStorage alarmManager;
    private final LocationFilter continuousGeofence;

    @Inject
    public GeofenceSettingApplier(
            // Need this to look up fence data for alert rules.
            GeofenceSettingStorage settingsStorage,
            // Required by the parent class.
            AdminContext adminContext,
            // Used to register the periodic schedules.
            InstallStorage alarmManager,
            // Required by GeofenceScheduleHandler object in registerSchedules()
            Provider<LbsProvider> scheduleStoreProvider,
            // Required by GpsNetworkLocationProvider object.
            Context context,
            // Required by GpsNetworkLocationProvider object.
            LocationProviderSettings settings,
            // Required by the parent class.
            Pipeline events,
            // Required by ContinuousFilter and GeofenceScheduleHandler objects.
            AlertingFenceHandler geofenceSettings,
            // Required by GpsNetworkLocationProvider object.
            PhoneIdentifiers phoneIdentifiers,
            // Required by GpsNetworkLocationProvider object.
            PermissionState permissionState,
            // Required by GpsNetworkLocationProvider object.
            ForegroundServiceController foregroundServiceController,
            // Required by GpsNetworkLocationProvider object.
            FusedLocator fusedLocator
    ) {
        super(adminContext, events);
        this.geofenceSettings = geofenceSettings;
        this.settingsStorage = settingsStorage;
        this.alarmManager = alarmManager;
        // The provider is resolved once here, so every GeofenceScheduleHandler created later
        // shares this one LbsProvider.
        this.scheduleStore = scheduleStoreProvider.get();

        // The GPS provider posts its work on this handler, so location handling for continuous
        // geofencing runs on the dedicated thread rather than the caller's.
        final Handler myHandler = createHandler();
        final GpsNetworkLocationProvider gpsProvider = new GpsNetworkLocationProvider(context,
                myHandler,
                settings,
                settingsStorage.getStateStore(),
                phoneIdentifiers,
                permissionState,
                foregroundServiceController,
                fusedLocator);
        // The filter receives the shared fences list and the same state store the fences read
        // their cooldown and last geolocation from.
        continuousGeofence = new ContinuousFilter(gpsProvider, settingsStorage.getStateStore(), geofenceSettings, fences);
    }

    private static Handler createHandler() {
        // As a daemon thread it won't keep the process alive. getLooper is only called after
        // start, because a HandlerThread has no looper until it runs.
        final HandlerThread myThread = new HandlerThread("Continuous-Geofence-Thread");
        myThread.setDaemon(true);
        myThread.start();
        return new Handler(myThread.getLooper());
    }

    private void refreshFences() {
        // Stopping first keeps the filter from running against the list while it is cleared and
        // refilled.
        continuousGeofence.stop();
        fences.clear();
        // Schedule number 0 holds the continuous-geofence alerts; getPeriodicSchedules skips id 0
        // for the same reason.
        final List<FenceRule> rules = settingsStorage.loadAlerts(0); // load continuous-geofence alerts
        fences.addAll(settingsStorage.createFences(rules));
        // With no continuous alerts the filter stays stopped, because an empty rule list yields no
        // fences.
        if (!rules.isEmpty()) {
            continuousGeofence.start();
        }
    }

    private void startGeofencing() {
        refreshFences();
        registerSchedules();
        LOG.debug("listener registered");
    }

    private void registerSchedules() {
        // Removes everything registered by the previous call before reloading, so a repeated apply
        // doesn't leave stale or doubled schedules; on the first call the list is empty and
        // nothing happens.
        for (PeriodicLocationSchedule job : schedules) {
            try {
                alarmManager.remove(job.getId());
                LOG.debug("schedule {} already exists in AlarmManager, it was removed.", job.getId());
            } catch (IllegalStateException e) {
                LOG.debug("schedule {} did not already exist in AlarmManager", job.getId());
            }
        }
        schedules = settingsStorage.getPeriodicSchedules();
        LOG.debug("number of periodic schedules found: {}", schedules.size());
        for (GeofenceSchedule schedule : schedules) {
            final List<FenceRule> rules = settingsStorage.loadAlerts(schedule.getScheduleNumber());
            // This local list shadows the shared fences field: each schedule's handler gets its
            // own fences, built from the alerts stored under that schedule's number.
            final List<Fence> fences = settingsStorage.createFences(rules);
            alarmManager.onFailure(schedule,
                    new GeofenceScheduleHandler(schedule, scheduleStore, geofenceSettings, fences, settingsStorage));
            LOG.debug("schedule added:{}", schedule.getId());
        }
    }

    private void stopGeofencing() {
        LOG.debug("[Geofence] listener Unregistered");
        continuousGeofence.stop();
        // With nothing registered there is nothing to remove, but the continuous filter is still
        // stopped and the last geolocation still cleared.
        if (schedules == null || schedules.isEmpty()) {
            //no action needed
        } else {
            for (PeriodicLocationSchedule schedule : schedules) {
                alarmManager.remove(schedule.getId());
            }
            // Resetting the list keeps a later registerSchedules from removing ids that are
            // already gone.
            schedules = new ArrayList<>();
        }
        settingsStorage.getStateStore().clearLastGeolocation();
    }

    @Override
    protected void doApply() throws FeatureException {
        LOG.debug("- begin");
        // hasAlerts counts the CurrentAlerts entries. startGeofencing stops and rebuilds both the
        // continuous and periodic parts, so applying again replaces the earlier setup.
        if (settingsStorage.hasAlerts()) {
            LOG.debug("- configured - starting...");
            startGeofencing();
        } else {
            stopGeofencing();
        }
        LOG.debug("- end");
    }

    @Override
    protected void doRollback() throws FeatureException {
        stopGeofencing();
    }

    @Override
    protected void doWipe() throws FeatureException {
        LOG.debug("- begin");
        stopGeofencing();
        // Deletes the whole Geofencing section after stopping; the last geolocation in the state
        // store was already cleared by stopGeofencing.
        settingsStorage.clearSettings();
        LOG.debug("- end");
    }
}

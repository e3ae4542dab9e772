package lockdown;

import battery.BatteryChargingTracker;
import battery.BatteryTracker;
import cellular.CellularTracker;

import com.google.inject.Inject;

import disconnect.DisconnectTracker;
import foregroundapp.ForegroundAppTracker;
import geofence.GeofenceTracker;
import app.collections.t_2;
import lockdown.logout.LogoutStateListener;
import speed.SpeedTracker;

/**
 * Front for the lockdown trackers. Six are attached through a TrackerSwitcher; battery charging
 * and foreground app are started directly. Each has its own stop.
 */
public final class LockdownTrackerManager {
    private final BatteryChargingTracker batteryChargingTracker;
    private final BatteryTracker batteryTracker;
    private final CellularTracker cellularTracker;
    private final DisconnectTracker disconnectTracker;
    private final ForegroundAppTracker foregroundAppTracker;
    private final GeofenceTracker geofenceTracker;
    /**
     * The injected LogoutStateListener is kept as logoutTracker and handled like the other
     * trackers.
     */
    private final LogoutStateListener logoutTracker;
    private final SpeedTracker speedTracker;

    @Inject
    public LockdownTrackerManager(
            SpeedTracker speedTracker,
            CellularTracker cellularTracker,
            BatteryTracker batteryTracker,
            DisconnectTracker disconnectTracker,
            GeofenceTracker geofenceTracker,
            LogoutStateListener logoutStateListener,
            BatteryChargingTracker batteryChargingTracker,
            ForegroundAppTracker foregroundAppTracker
    ) {
        t_2.f(speedTracker, "speedTracker");
        t_2.f(cellularTracker, "cellularTracker");
        t_2.f(batteryTracker, "batteryTracker");
        t_2.f(disconnectTracker, "disconnectTracker");
        t_2.f(geofenceTracker, "geofenceTracker");
        t_2.f(logoutStateListener, "logoutTracker");
        t_2.f(batteryChargingTracker, "batteryChargingTracker");
        t_2.f(foregroundAppTracker, "foregroundAppTracker");
        this.speedTracker = speedTracker;
        this.cellularTracker = cellularTracker;
        this.batteryTracker = batteryTracker;
        this.disconnectTracker = disconnectTracker;
        this.geofenceTracker = geofenceTracker;
        this.logoutTracker = logoutStateListener;
        this.batteryChargingTracker = batteryChargingTracker;
        this.foregroundAppTracker = foregroundAppTracker;
    }
    
    /**
     * Battery charging and foreground app trackers take no switcher. They are only started and
     * stopped here.
     */
    public final void startBatteryChargingTracker() {
        batteryChargingTracker.start();
    }
    
    /**
     * Register methods only forward the switcher. Stopping is a separate call the caller must
     * make.
     */
    public final void registerBatteryTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        batteryTracker.register(trackerSwitcher);
    }
    
    public final void registerCellularTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        cellularTracker.register(trackerSwitcher);
    }
    
    public final void registerDisconnectTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        disconnectTracker.register(trackerSwitcher);
    }
    
    public final void startForegroundAppTracker() {
        foregroundAppTracker.start();
    }
    
    public final void registerGeofenceTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        geofenceTracker.register(trackerSwitcher);
    }
    
    public final void registerLogoutTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        logoutTracker.register(trackerSwitcher);
    }
    
    public final void registerSpeedTracker(TrackerSwitcher trackerSwitcher) {
        t_2.f(trackerSwitcher, "switcher");
        speedTracker.register(trackerSwitcher);
    }
    
    /**
     * There is no method that stops everything at once, so each tracker that was started or
     * registered needs its own stop call.
     */
    public final void stopBatteryChargingTracker() {
        batteryChargingTracker.stop();
    }
    
    public final void stopBatteryTracker() {
        batteryTracker.stop();
    }
    
    public final void stopCellularTracker() {
        cellularTracker.stop();
    }
    
    public final void stopDisconnectTracker() {
        disconnectTracker.stop();
    }
    
    public final void stopForegroundAppTracker() {
        foregroundAppTracker.stop();
    }
    
    public final void stopGeofenceTracker() {
        geofenceTracker.stop();
    }
    
    public final void stopLogoutTracker() {
        logoutTracker.stop();
    }
    
    public final void stopSpeedTracker() {
        speedTracker.stop();
    }
    
}

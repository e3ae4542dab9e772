/*
 * Gives lockdown code one place to switch its eight trackers on and off. Six of them are attached
 * to a BlacklistErrorHandler through register. Battery charging and foreground app are started
 * with no handler. Every tracker has its own stop method. Nothing here records which trackers are
 * running, so each call passes straight to its tracker.
 */
package lockdown;

import battery.BatteryChargingTracker;
import battery.BatteryTracker;
import cellular.CellularTracker;

import com.google.inject.Inject;

import disconnect.DisconnectTracker;
import foregroundapp.ForegroundAppTracker;
import geofence.GeofenceTracker;
import kotlin.jvm.internal.Intrinsics;
import lockdown.logout.LogoutStateListener;
import speed.SpeedTracker;

/**
 * Front for the lockdown trackers. Six are attached through a BlacklistErrorHandler; battery charging
 * and foreground app are started directly. Each has its own stop.
 */
public final class LockdownTrackerManager {
    /**
     * All eight trackers are injected once and kept for the object's lifetime, so start and stop
     * always reach the same tracker instances.
     */
    private final BatteryChargingTracker batteryChargingTracker;
    private final BatteryTracker batteryTracker;
    private final CellularTracker cellularTracker;
    private final DisconnectTracker disconnectTracker;
    private final ForegroundAppTracker foregroundAppTracker;
    private final GeofenceTracker geofenceTracker;
    private final LogoutStateListener logoutTracker;
    private final SpeedTracker speedTracker;

    /**
     * Each dependency is checked for null before it is stored. The logout check names the
     * parameter "logoutTracker", after the field it fills.
     */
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
        Intrinsics.checkNotNullParameter(speedTracker, "speedTracker");
        Intrinsics.checkNotNullParameter(cellularTracker, "cellularTracker");
        Intrinsics.checkNotNullParameter(batteryTracker, "batteryTracker");
        Intrinsics.checkNotNullParameter(disconnectTracker, "disconnectTracker");
        Intrinsics.checkNotNullParameter(geofenceTracker, "geofenceTracker");
        Intrinsics.checkNotNullParameter(logoutStateListener, "logoutTracker");
        Intrinsics.checkNotNullParameter(batteryChargingTracker, "batteryChargingTracker");
        Intrinsics.checkNotNullParameter(foregroundAppTracker, "foregroundAppTracker");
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
     * Starts battery charging tracking with no handler, unlike the register methods.
     */
    public final void startBatteryChargingTracker() {
        batteryChargingTracker.start();
    }
    
    /**
     * The register methods each check the handler for null and pass it to one tracker; the
     * handler's checked name is "switcher".
     */
    public final void registerBatteryTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        batteryTracker.register(trackerSwitcher);
    }
    
    public final void registerCellularTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        cellularTracker.register(trackerSwitcher);
    }
    
    public final void registerDisconnectTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        disconnectTracker.register(trackerSwitcher);
    }
    
    /**
     * Like battery charging, foreground app tracking is started without a handler.
     */
    public final void startForegroundAppTracker() {
        foregroundAppTracker.start();
    }
    
    public final void registerGeofenceTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        geofenceTracker.register(trackerSwitcher);
    }
    
    /**
     * The logout tracker is the LogoutStateListener stored under the logoutTracker name.
     */
    public final void registerLogoutTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        logoutTracker.register(trackerSwitcher);
    }
    
    public final void registerSpeedTracker(BlacklistErrorHandler trackerSwitcher) {
        Intrinsics.checkNotNullParameter(trackerSwitcher, "switcher");
        speedTracker.register(trackerSwitcher);
    }
    
    /**
     * The stop methods each stop one tracker. Stopping one leaves the other seven as they are.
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

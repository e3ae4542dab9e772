package net.quaritor.mobicontrol.lockdown;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import geofence.GeofenceApplyTest;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The kiosk's conditional lockdowns replace the kiosk's profile while their condition holds. The
 * disconnected lockdown: an agent without its server connection schedules the check after the
 * profile's threshold (seconds); when the check finds it still disconnected the disconnect profile
 * replaces the kiosk's, and the connection's return puts the kiosk's back. The battery lockdown: at
 * or below the profile's level, the battery profile; above it, the kiosk's again. The geofence lockdown: a
 * fix outside the profile's fence, the geofence profile; inside it, the kiosk's again. The cellular lockdown: on
 * one of the profile's carriers, the cellular profile; on another, the kiosk's again. The speed lockdown: faster
 * than the profile's threshold (knots), the speed profile; slower, the kiosk's again. The kiosk's conditional priority
 * decides between two that hold at once.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionalLockdownTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    private void script(String line) {
        assertEquals(line, ScriptResult.OK, agent.get(ScriptService.class).execute(line));
    }

    private List<WorkInfo> checks() throws Exception {
        return WorkManager.getInstance(agent.application())
                .getWorkInfosForUniqueWork("lockdown-disconnect-tracker").get(5, TimeUnit.SECONDS);
    }

    /** The profile switch runs on the lockdown's task runner: waits (up to 20 s) for it. */
    private static void awaitProfile(LockdownSettingsStore store, LockdownMode mode) throws InterruptedException {
        for (int i = 0; i < 660 && store.getCurrentProfileId() != mode.getProfileId(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertEquals(mode.getProfileId(), store.getCurrentProfileId());
    }

    /** With no times set a profile's window is the day less its first and last second: waits out the day's edges. */
    private static void awaitWindow() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        int second = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        if (second > 86340 || second < 2) {
            Thread.sleep(((86402 - second) % 86400) * 1000L);
        }
    }

    /** The kiosk with the device admin on, and one conditional profile's settings. */
    private LockdownSettingsStore enterKiosk(String... conditionalSettings) throws Exception {
        agent.enableAdmin();

        script("writeprivateprofstring Kiosk Enabled 1");
        script("writeprivateprofstring Kiosk orientation 0");
        script("writeprivateprofstring Kiosk HomeScreenConfigType 0");
        for (String setting : conditionalSettings) {
            script("writeprivateprofstring " + setting);
        }
        ScriptResult enabled = agent.get(ScriptService.class).execute("#!/usr/bin/env js\nmobicontrol.lockdown.enable()");
        assertEquals(enabled.getDescription(), "true", enabled.getDescription());
        agent.awaitPipeline();
        LockdownSettingsStore store = agent.get(LockdownSettingsStore.class);
        assertEquals(LockdownMode.KIOSK.getProfileId(), store.getCurrentProfileId());
        return store;
    }

    private void battery(int level) {
        agent.application().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aLowBatteryLocksTheKioskToItsBatteryProfile() throws Exception {
        battery(80);
        LockdownSettingsStore store = enterKiosk("KioskBattery Enabled 1", "KioskBattery Threshold 20");
        battery(20);
        awaitProfile(store, LockdownMode.BATTERY);
        battery(21);
        awaitProfile(store, LockdownMode.KIOSK);
    }

    @Test
    public void aLostConnectionLocksTheKioskToItsDisconnectProfile() throws Exception {
        LockdownSettingsStore store = enterKiosk("KioskDisconnect Enabled 1", "KioskDisconnect Threshold 600",
                "KioskDisconnect EnabledDays 127");

        // not connected: the check waits for the threshold
        List<WorkInfo> checks = checks();
        assertEquals(1, checks.size());
        assertEquals(WorkInfo.State.ENQUEUED, checks.get(0).getState());
        assertEquals(TimeUnit.SECONDS.toMillis(600), checks.get(0).getInitialDelayMillis());

        // the check (what its worker sends) finds the agent still disconnected
        MessageBus bus = agent.get(MessageBus.class);
        awaitWindow();
        bus.sendMessage(Message2.forDestination("net.quaritor.mobicontrol.action.LOCKDOWN_DISCONNECT_SCHEDULE_EVENT_ACTION"));
        awaitProfile(store, LockdownMode.DISCONNECT);

        // the connection is back: the kiosk's own profile returns
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connected"));
        awaitProfile(store, LockdownMode.KIOSK);
        assertEquals(WorkInfo.State.CANCELLED, checks().get(0).getState());
    }

    @Test
    public void leavingTheFenceLocksTheKioskToItsGeofenceProfile() throws Exception {
        LocationManager locations = (LocationManager) agent.get(Context.class).getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LockdownSettingsStore store = enterKiosk("KioskGeofence Enabled 1", "KioskGeofence FenceName Yard",
                "KioskGeofence Vertices 10,10,10,20,20,20,20,10", "KioskGeofence EnabledDays 127");
        ServerCheckInTest.await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        awaitWindow();

        shadowOf(locations).simulateLocation(GeofenceApplyTest.fix(30, 30, 0));
        awaitProfile(store, LockdownMode.GEOFENCE);
        // the tracker asks for a fix every 10 s at most
        shadowOf(locations).simulateLocation(GeofenceApplyTest.fix(15, 15, 10_000));
        awaitProfile(store, LockdownMode.KIOSK);
    }

    /** The cellular network's operator, as the connectivity change that follows it tells the agent. */
    private void carrier(String name) {
        TelephonyManager telephony = (TelephonyManager) agent.application().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName(name);
        agent.application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    /**
     * With the battery lockdown above the cellular one, the cellular profile waits while the battery is low, comes
     * once the battery is charged again, and goes, back to the kiosk's, when the device leaves the carrier.
     */
    @Test
    public void theHigherPriorityLockdownHoldsAndTheLowerOneFollowsIt() throws Exception {
        battery(80);
        carrier("Elsewhere");
        LockdownSettingsStore store = enterKiosk("Kiosk ConditionalLockdownPriority 5,4",
                "KioskBattery Enabled 1", "KioskBattery Threshold 20",
                "KioskCellular Enabled 1", "KioskCellular CarrierNum 1", "KioskCellular CarrierNm0 Northwind");

        battery(20);
        awaitProfile(store, LockdownMode.BATTERY);
        carrier("Northwind");
        assertEquals(LockdownMode.BATTERY.getProfileId(), store.getCurrentProfileId());

        battery(21);
        awaitProfile(store, LockdownMode.CELLULAR);
        carrier("Elsewhere");
        awaitProfile(store, LockdownMode.KIOSK);
    }

    @Test
    public void movingFasterThanTheThresholdLocksTheKioskToItsSpeedProfile() throws Exception {
        LocationManager locations = (LocationManager) agent.get(Context.class).getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LockdownSettingsStore store = enterKiosk("Speed Enabled 1", "Speed Threshold 10", "Speed EnabledDays 127");
        ServerCheckInTest.await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        awaitWindow();

        // 10 knots are 5.14 m/s
        Location fast = GeofenceApplyTest.fix(10, 10, 0);
        fast.setSpeed(6f);
        shadowOf(locations).simulateLocation(fast);
        awaitProfile(store, LockdownMode.SPEED);
        Location slow = GeofenceApplyTest.fix(10, 10, 2_000);
        slow.setSpeed(5f);
        shadowOf(locations).simulateLocation(slow);
        awaitProfile(store, LockdownMode.KIOSK);
    }
}

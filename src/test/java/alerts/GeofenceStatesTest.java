package alerts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import app.catalog.AppCatalogScheduleTest;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.util2.KeyValueStore;

import geofence.GeofenceApplyTest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply states with a geofence state (the States section's TYPE 1 over fence F1): the agent watches
 * the device's GPS; its first fix sets the state at once (outside the fence: inactive); the device
 * entering the fence makes the state active once the state's IN time has passed, and leaving it
 * makes the state inactive once its OUT time has passed (each an alarm).
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceStatesTest {
    private static final String STATE_ID = "at-office";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void aGeofenceStateFollowsTheDeviceInAndOutOfItsFence() throws Exception {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        SettingsStorage settings = agent.get(SettingsStorage.class);
        // the states' fences cool down for no time, so the device's leaving right after the entry is seen
        settings.setValue(SettingsKey.of("Geofencing-States-Agent", "FenceCooldownTime"), StorageValue.of(0));
        settings.setValue(SettingsKey.of("States", "F1"),
                StorageValue.of("43.64,-79.39,43.64,-79.37,43.66,-79.37,43.66,-79.39"));
        KeyValueStore state = new KeyValueStore();
        state.putString("ID", STATE_ID);
        state.putString("TYPE", "1");
        state.putString("IN", "60");
        state.putString("OUT", "300");
        state.putString("IDS", "F1");
        settings.setValue(SettingsKey.of("States", "State1"), StorageValue.of(state.serialize()));

        List<String> announced = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.STATES_UPDATED_STATUS",
                message -> announced.add(message.getAction()));
        StatesStatusStorage statuses = agent.get(StatesStatusStorage.class);

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply states"));
        ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());

        // the first fix, outside the fence, sets the state at once
        shadowOf(locationManager).simulateLocation(GeofenceApplyTest.fix(43.60, -79.38, 0));
        ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.INACTIVE);
        assertEquals(List.of("INACTIVE"), announced);

        // the device enters the fence: the state turns active once its IN time (60 s) has passed
        shadowOf(locationManager).simulateLocation(GeofenceApplyTest.fix(43.65, -79.38, 60_000));
        runStateAlarm(60_000, statuses, StateStatus.INACTIVE);
        ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.ACTIVE);
        assertEquals(List.of("INACTIVE", "ACTIVE"), announced);

        // the device leaves: the state turns inactive once its OUT time (300 s) has passed
        shadowOf(locationManager).simulateLocation(GeofenceApplyTest.fix(43.60, -79.38, 120_000));
        runStateAlarm(300_000, statuses, StateStatus.ACTIVE);
        ServerCheckInTest.await(() -> statuses.getStatus(STATE_ID) == StateStatus.INACTIVE);
        assertEquals(List.of("INACTIVE", "ACTIVE", "INACTIVE"), announced);
    }

    /**
     * The state's alarm, set about delayMs from now, goes off (its broadcast, as the platform sends
     * it at its time); until then the state keeps its status. Returns once the alarm's action has run.
     */
    private void runStateAlarm(long delayMs, StatesStatusStorage statuses, StateStatus until) throws Exception {
        String action = AlarmScheduler.ACTION_PREFIX + STATE_ID;
        ServerCheckInTest.await(() -> {
            ShadowAlarmManager.ScheduledAlarm set = AppCatalogScheduleTest.alarm(agent.application(), action);
            return set != null && Math.abs(set.triggerAtTime - System.currentTimeMillis() - delayMs) < 10_000;
        });
        assertEquals(until, statuses.getStatus(STATE_ID));
        ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), action);
        agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
        // the alarm's action runs on the agent's single-thread executor: the status, its announcement, then the state's timestamps
        agent.get(ExecutorService.class).submit(() -> { }).get(20, TimeUnit.SECONDS);
    }
}

package geofence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import app.accounts.ConnectionSettings;
import app.catalog.AppCatalogScheduleTest;
import app.messagebus.MessageBus;
import app.util2.KeyValueStore;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;

import com.google.inject.Key;

import comm.messages.LogEventType;
import comm.messages.NotifyMessage;
import comm.messages.NotifyType;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.comm.handlers.DeviceConfigMessageTest;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.admin.Admin;
import net.quaritor.mobicontrol.admin.AdminContext;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * apply geofence (the server's geofencing section): with a continuous alert on one fence, the
 * agent starts watching the device's GPS; a fix outside the fence and then one inside it make the
 * fence report that the device entered it. apply geofence wipe stops the watch and removes the
 * section.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofenceApplyTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    /** A GPS fix taken laterMs after now (the platform delivers a fix no sooner than the request's interval). */
    public static Location fix(double latitude, double longitude, long laterMs) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis() + laterMs);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + laterMs * 1_000_000L);
        return location;
    }

    /** The device admin on, GPS granted, one fence with a continuous alert applied; the fence changes heard go to changes. */
    private LocationManager applyOneFence(List<String> changes) throws Exception {
        return applyOneFence(changes, "7|1|Office");
    }

    /** As applyOneFence, with fence 1's alert rule as the server writes it (flag|order|label). */
    private LocationManager applyOneFence(List<String> changes, String rule) throws Exception {
        LocationManager locationManager = prepareDevice();
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Geofencing", "CurrentAlerts"), StorageValue.of("R1"));
        settings.setValue(SettingsKey.of("Geofencing", "ScheduleAlerts").withIndex(0), StorageValue.of("R1"));
        storeFenceAndListen(changes);
        settings.setValue(SettingsKey.of("Geofencing", "A").withIndex(1), StorageValue.of(rule));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply geofence"));
        agent.awaitPipeline();
        // Each apply stops and starts the GPS watch on the geofence thread: the listener is looked
        // at once that thread has done what the applies queued there.
        ServerCheckInTest.await(() -> {
            idleGeofenceThread();
            return !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
        });
        return locationManager;
    }

    /** GPS on and granted, the agent's device admin on; the platform's location manager. */
    private LocationManager prepareDevice() {
        shadowOf(agent.application().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        shadowOf(agent.application()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = agent.application().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The user turns the agent's device admin on (features apply only with it), as the admin receiver
        // reports it but without its asynchronous "feature apply", which could apply the fence a second time.
        ComponentName admin = agent.injector().getInstance(Key.get(ComponentName.class, Admin.class));
        shadowOf(agent.application().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        agent.get(AdminContext.class).activateAdmin();
        return locationManager;
    }

    /** Fence 1 (an entering rule, "Office") stored; the fence changes heard go to changes. */
    private void storeFenceAndListen(List<String> changes) {
        SettingsStorage settings = agent.get(SettingsStorage.class);
        settings.setValue(SettingsKey.of("Geofencing", "A").withIndex(1), StorageValue.of("7|1|Office"));
        settings.setValue(SettingsKey.of("Geofencing", "F").withIndex(1),
                StorageValue.of("43.64,-79.39,43.64,-79.37,43.66,-79.37,43.66,-79.39"));

        agent.get(MessageBus.class).subscribe(GeofenceBroadcasts.ACTION_CHANGE,
                message -> changes.add(message.getExtras().getInt(GeofenceBroadcasts.EXTRA_FENCE_ID)
                        + " " + message.getExtras().getInt(GeofenceBroadcasts.EXTRA_FENCE_POSITION)));
    }

    /** Runs what is queued on the continuous geofence thread, where the GPS watch starts and stops. */
    private static void idleGeofenceThread() {
        idleThread("Continuous-Geofence-Thread");
    }

    /** Runs what is queued on the named handler threads (of this test's program and of earlier ones). */
    private static void idleThread(String name) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.isAlive() && name.equals(thread.getName())) {
                Looper looper = ((HandlerThread) thread).getLooper();
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException endedWithItsTest) {
                    // the thread of an earlier test's program, whose looper has quit
                }
            }
        }
    }

    /**
     * The fence's edge is widened by the fix's accuracy (GeoMath.isNearPolygon), not by its altitude:
     * a precise fix well inside the fence, taken 1200 m above sea level, reports the entry.
     */
    @Test
    public void aFixsAltitudeDoesNotWidenTheFencesEdge() throws Exception {
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes);

        Location outside = fix(43.60, -79.38, 0);
        outside.setAltitude(1200);
        Location inside = fix(43.65, -79.38, 60_000);
        inside.setAltitude(1200);
        shadowOf(locationManager).simulateLocation(outside);
        shadowOf(locationManager).simulateLocation(inside);
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);
    }

    /**
     * A fix far less accurate than the best one so far (by more than the accuracy threshold, 75 m)
     * and within the significant time (set to 10 minutes) is not taken: the imprecise fix inside
     * the fence reports nothing, a precise one then reports the entry.
     */
    @Test
    public void aFarLessAccurateFixIsNotTaken() throws Exception {
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("Geofencing-Agent", "SignificantTimeDelta"), StorageValue.of(600));
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes);

        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        Location imprecise = fix(43.65, -79.38, 60_000);
        imprecise.setAccuracy(500);
        shadowOf(locationManager).simulateLocation(imprecise);
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            agent.awaitPipeline();
            Thread.sleep(20);
        }
        assertTrue(changes.toString(), changes.isEmpty());
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 120_000));
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);
    }

    @Test
    public void enteringAFenceIsReported() throws Exception {
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes);
        SettingsStorage settings = agent.get(SettingsStorage.class);

        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 60_000));
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);

        // apply geofence wipe: the GPS watch ends and the server's geofencing section is gone.
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply geofence wipe"));
        agent.awaitPipeline();
        ServerCheckInTest.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(settings.getValue(SettingsKey.of("Geofencing", "CurrentAlerts")).isNull());
    }

    /**
     * The device's last fix outlives a restart of the agent: the start applies the stored geofencing
     * again and watches the GPS, and its first fix, inside the fence, reports that the device
     * entered it (the fix before the restart was outside).
     */
    @Test
    public void theFirstFixAfterARestartIsWeighedAgainstTheLastFixBeforeIt() throws Exception {
        LocationManager locationManager = applyOneFence(new CopyOnWriteArrayList<>());
        SettingsStorage settings = agent.get(SettingsStorage.class);
        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        ServerCheckInTest.await(() -> !settings.getValue(SettingsKey.of("Geofencing-Agent", "LastGeolocation")).isNull());
        List<LocationListener> before = List.copyOf(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));

        agent.restart();
        // the ended program's GPS watch ends with its process
        before.forEach(locationManager::removeUpdates);
        List<String> after = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe(GeofenceBroadcasts.ACTION_CHANGE,
                message -> after.add(message.getExtras().getInt(GeofenceBroadcasts.EXTRA_FENCE_ID)
                        + " " + message.getExtras().getInt(GeofenceBroadcasts.EXTRA_FENCE_POSITION)));
        ServerCheckInTest.await(() -> {
            idleGeofenceThread();
            return !before.containsAll(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
        });
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 60_000));
        ServerCheckInTest.await(() -> !after.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), after);
    }

    /**
     * The server's require_multiple_geofence_points 2: a crossing counts only once two fixes in a
     * row are on the new side, so one fix inside the fence reports nothing and the second does.
     * A count that is no positive number fails and leaves the setting.
     */
    @Test
    public void requiringTwoPointsWaitsForASecondFixInside() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("require_multiple_geofence_points 2"));
        assertEquals(ScriptResult.FAILED, scripts.execute("require_multiple_geofence_points 0"));
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes);

        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 60_000));
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 120_000));
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            agent.awaitPipeline();
            Thread.sleep(20);
        }
        assertTrue(changes.toString(), changes.isEmpty());
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 180_000));
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);
    }

    /**
     * An exit rule ("0|1|Office": any flag but 7) alerts when the device leaves the fence, not when it
     * enters it. After each crossing the fence ignores fixes for its cool-down time (30 s unless set):
     * the device leaving right after the entry is not seen; with the cool-down set to 0 it is, and
     * the exit alert is kept for the server.
     */
    @Test
    public void anExitRuleAlertsOnLeavingOnceTheCoolDownIsOver() throws Exception {
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes, "0|1|Office");
        GeofenceAlertStore alerts = agent.get(GeofenceAlertStore.class);

        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 60_000));
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);
        assertTrue(alerts.getPendingAlerts().isEmpty());

        // cooling down: the device's leaving is not seen
        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 120_000));
        idleGeofenceThread();
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);

        agent.get(SettingsStorage.class).setValue(SettingsKey.of("Geofencing-Agent", "FenceCooldownTime"), StorageValue.of(0));
        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 180_000));
        ServerCheckInTest.await(() -> changes.size() == 2);
        assertEquals(List.of("1 " + Fence.ENTER_EDGE, "1 " + Fence.EXIT_EDGE), changes);
        ServerCheckInTest.await(() -> alerts.getPendingAlerts().size() == 1);
        assertEquals(LogEventType.EXITED_GEOFENCE, alerts.getPendingAlerts().get(0).getEvent());
    }

    /**
     * A periodic geofence schedule (the server's "S_Android" schedule 1: start, end, period of 120 s)
     * becomes an alarm of its own. Each period has two runs: the first watches the GPS, the second
     * stops the watch and weighs the period's best fix against the fence. The first period's fix,
     * outside, reports nothing (the fence has no earlier fix); the next period's fix inside reports
     * the entry.
     */
    @Test
    public void aPeriodicScheduleWeighsEachPeriodsFixAtItsSecondRun() throws Exception {
        LocationManager locationManager = prepareDevice();
        // the alarms reach only receivers of the agent's own alarm permission, which it holds
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");
        List<String> changes = new CopyOnWriteArrayList<>();
        storeFenceAndListen(changes);
        SettingsStorage settings = agent.get(SettingsStorage.class);
        long now = System.currentTimeMillis();
        settings.setValue(SettingsKey.of("Geofencing", "CurrentAlerts"), StorageValue.of("R1"));
        settings.setValue(SettingsKey.of("Geofencing", "CurrentSchedules"), StorageValue.of("1"));
        settings.setValue(SettingsKey.of("Geofencing", "ScheduleAlerts").withIndex(1), StorageValue.of("R1"));
        settings.setValue(SettingsKey.of("Geofencing", GeofenceSettingStorage.SCHEDULE_KEY_NAME).withIndex(1),
                StorageValue.of(fileTime(now - 30_000) + "," + fileTime(now + 86_400_000) + ",120"));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply geofence"));
        agent.awaitPipeline();
        String action = AlarmScheduler.ACTION_PREFIX + "S_Android1";
        ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), action) != null);

        // first period: the watch starts, a fix outside the fence comes; the second run weighs it
        runAlarm(action);
        ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        idleLocationThread();
        runAlarm(action);
        ServerCheckInTest.await(() -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(changes.toString(), changes.isEmpty());

        // next period: a fix inside the fence; its second run reports the entry
        runAlarm(action);
        ServerCheckInTest.await(() -> !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 180_000));
        idleLocationThread();
        runAlarm(action);
        ServerCheckInTest.await(() -> !changes.isEmpty());
        assertEquals(List.of("1 " + Fence.ENTER_EDGE), changes);
    }

    /**
     * A periodic schedule of one minute, as the server writes it (start, end, period in seconds), is
     * refused: each period's second run comes a minute after its first (PeriodicLocationSchedule wants
     * more than 60 s), so it would fall on the next period's start. The continuous fence's GPS watch
     * has started by then; the schedule gets no alarm. The server's next schedule, of 61 s, gets one.
     */
    @Test
    public void aOneMinuteScheduleIsRefusedAndOneOfSixtyOneSecondsIsNot() throws Exception {
        LocationManager locationManager = prepareDevice();
        storeFenceAndListen(new CopyOnWriteArrayList<>());
        ScriptService scripts = agent.get(ScriptService.class);
        long now = System.currentTimeMillis();
        String startAndEnd = fileTime(now - 30_000) + "," + fileTime(now + 86_400_000);
        for (String line : List.of("CurrentAlerts R1", "ScheduleAlerts0 R1", "CurrentSchedules 1", "ScheduleAlerts1 R1",
                "S_Android1 " + startAndEnd + ",60")) {
            assertEquals(line, ScriptResult.OK, scripts.execute("writeprivateprofstring Geofencing " + line));
        }
        String action = AlarmScheduler.ACTION_PREFIX + "S_Android1";

        assertEquals(ScriptResult.OK, scripts.execute("apply geofence"));
        agent.awaitPipeline();
        ServerCheckInTest.await(() -> {
            idleGeofenceThread();
            return !shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty();
        });
        assertTrue(AppCatalogScheduleTest.alarm(agent.application(), action) == null);

        assertEquals(ScriptResult.OK, scripts.execute("writeprivateprofstring Geofencing S_Android1 " + startAndEnd + ",61"));
        assertEquals(ScriptResult.OK, scripts.execute("apply geofence"));
        agent.awaitPipeline();
        ServerCheckInTest.await(() -> AppCatalogScheduleTest.alarm(agent.application(), action) != null);
    }

    /** Has the agent's location thread, where the platform hands it the fixes, take what was queued. */
    private static void idleLocationThread() {
        idleThread("Lbs-Task-Thread");
    }

    /** Windows FILETIME ticks (100 ns since 1601) of an epoch time in milliseconds, as the server sends them. */
    private static String fileTime(long epochMs) {
        return Long.toString((epochMs + 11_644_473_600_000L) * 10_000L);
    }

    /** The schedule's alarm goes off (its broadcast, as the platform sends it at its time). */
    private void runAlarm(String action) {
        ShadowAlarmManager.ScheduledAlarm alarm = AppCatalogScheduleTest.alarm(agent.application(), action);
        assertTrue(action, alarm != null);
        agent.application().sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * The fence's alert rule ("7|1|Office", an entering rule) reports the entry to the server. While
     * the device is not connected the alert is kept (the pending geofence alerts) and goes to the
     * server, as a geofence log notification of the entry, once the device is connected and its
     * configuration is ready.
     */
    @Test
    public void anEntryAlertWaitsForTheServerAndThenReportsTheEntry() throws Exception {
        List<String> changes = new CopyOnWriteArrayList<>();
        LocationManager locationManager = applyOneFence(changes);
        GeofenceAlertStore alerts = agent.get(GeofenceAlertStore.class);

        shadowOf(locationManager).simulateLocation(fix(43.60, -79.38, 0));
        shadowOf(locationManager).simulateLocation(fix(43.65, -79.38, 60_000));
        ServerCheckInTest.await(() -> !changes.isEmpty());
        ServerCheckInTest.await(() -> alerts.getPendingAlerts().size() == 1);
        assertEquals(LogEventType.ENTERED_GEOFENCE, alerts.getPendingAlerts().get(0).getEvent());

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            // the id an enrolled device keeps; the alert goes out under it
            agent.get(ConnectionSettings.class).setDeviceId("device-7");
            server.send(new DeviceConfigMessageTest.ServerConfigMsg(new KeyValueStore()));
            NotifyMessage notify;
            do {
                notify = server.receive(32, new NotifyMessage(null, null, LogEventType.CUSTOM_MESSAGE));
            } while (notify.getType() != NotifyType.GEOFENCE_LOG);
            assertEquals(LogEventType.ENTERED_GEOFENCE.toInt(), notify.getDestination().getInt("event", 0));
            assertEquals(1, notify.getDestination().getInt(GeofenceAlert.KEY_FENCE_ID, 0));
            ServerCheckInTest.await(() -> alerts.getPendingAlerts().isEmpty());
            service.destroy();
        }
    }
}

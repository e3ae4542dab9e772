package app.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.schedule.InstallStorage;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import net.quaritor.mobicontrol.schedule.AlarmScheduler;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * "apply AppCatalogSchedule" on the plain device: the server's refresh schedule (every N hours from
 * a start date) becomes an alarm; when it goes off, the app catalog is fetched from the catalog
 * server. Without a stored schedule no alarm is set; "wipe" removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCatalogScheduleTest {
    private static final String ACTION = AlarmScheduler.ACTION_PREFIX + AppCatalogScheduleStorage.scheduleKey;

    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return alarm(agent.application(), ACTION);
    }

    /** The scheduled alarm whose intent has the given action, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Context context, String action) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Applies, and waits for the pipeline to have done it. */
    private void apply(String command, BooleanSupplier done) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(command));
        waitFor(done);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void theScheduleSetsAnAlarmThatFetchesTheCatalog() throws Exception {
        AtomicInteger fetched = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/json/catalog", exchange -> {
            fetched.incrementAndGet();
            byte[] body = "{\"Apps\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // the schedule is the device admin's (an admin task)
            agent.enableAdmin();
            // the alarms reach only receivers of the agent's own alarm permission, which it holds
            shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");
            SettingsStorage settings = agent.get(SettingsStorage.class);
            settings.setValue(AppCatalogSettings.CATALOG_URL_FLAG,
                    StorageValue.fromString("http://127.0.0.1:" + server.getAddress().getPort() + "/catalog"));
            InstallStorage schedules = agent.get(InstallStorage.class);
            apply("apply AppCatalogSchedule", () -> schedules.exists(AppCatalogScheduleStorage.scheduleKey));
            assertNull("no schedule stored", alarm());

            // every 2 hours from the start date, no spread
            settings.setValue(SettingsKey.of("AppCatalogSchedule", "HourlySchedule"),
                    StorageValue.fromString("2,2026-01-01T00:00:00+0000,0"));
            apply("apply AppCatalogSchedule", () -> alarm() != null);
            ShadowAlarmManager.ScheduledAlarm alarm = alarm();
            assertNotNull(alarm);
            long now = System.currentTimeMillis();
            assertTrue(alarm.triggerAtTime > now && alarm.triggerAtTime <= now + TimeUnit.HOURS.toMillis(2));

            assertEquals("nothing fetched before the alarm", 0, fetched.get());
            Intent fire = shadowOf(alarm.operation).getSavedIntent();
            agent.application().sendBroadcast(fire);
            // the fetch waits up to 10 s so that devices spread their requests
            waitFor(() -> fetched.get() > 0);
            assertEquals(1, fetched.get());

            apply("apply AppCatalogSchedule wipe", () -> alarm() == null);
            assertNull(alarm());
        } finally {
            server.stop(0);
        }
    }
}

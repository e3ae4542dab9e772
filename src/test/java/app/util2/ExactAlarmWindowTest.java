package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;

import java.util.function.BooleanSupplier;

import app.catalog.AppCatalogScheduleStorage;
import app.catalog.AppCatalogScheduleTest;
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
 * From Android 14 (AlarmHelperModule2) a schedule's alarm is exact only while the agent may set
 * exact alarms; without that permission it goes off within a 5 s window.
 */
@RunWith(RobolectricTestRunner.class)
public class ExactAlarmWindowTest {
    private static final String ACTION = AlarmScheduler.ACTION_PREFIX + AppCatalogScheduleStorage.class.getCanonicalName() + ".schedule";

    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return AppCatalogScheduleTest.alarm(agent.application(), ACTION);
    }

    private void apply(String command, BooleanSupplier done) throws InterruptedException {
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute(command));
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void theScheduleIsExactOnlyWithTheExactAlarmPermission() throws Exception {
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The admin's asynchronous "feature apply" records doze disabled (DisableElvoNia is on by default),
        // which turns the alarm into an allow-while-idle one unless the agent is exempt from battery optimizations.
        shadowOf(agent.application().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(agent.application().getPackageName(), true);
        agent.enableAdmin();
        agent.get(SettingsStorage.class).setValue(SettingsKey.of("AppCatalogSchedule", "HourlySchedule"),
                StorageValue.fromString("2,2026-01-01T00:00:00+0000,0"));

        apply("apply AppCatalogSchedule", () -> alarm() != null && alarm().getWindowLengthMs() == 5000);
        assertNotNull(alarm());
        assertEquals(5000, alarm().getWindowLengthMs());

        apply("apply AppCatalogSchedule wipe", () -> alarm() == null);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        apply("apply AppCatalogSchedule", () -> alarm() != null && alarm().getWindowLengthMs() == ShadowAlarmManager.WINDOW_EXACT);
        assertNotNull(alarm());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm().getWindowLengthMs());
    }
}

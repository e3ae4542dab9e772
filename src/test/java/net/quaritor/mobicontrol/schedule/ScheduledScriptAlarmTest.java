package net.quaritor.mobicontrol.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import app.catalog.AppCatalogScheduleTest;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.settings.StorageValue;
import app.storage2.PathProvider;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * A timed scheduled script (the server's "SchedSec" section, `apply schedulescripts`) runs on the
 * alarms of AlarmScheduler: each alarm runs the script and sets the alarm of its next time, and an
 * apply that no longer lists the script takes its alarm and receiver away.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduledScriptAlarmTest {
    private static final String ACTION = AlarmScheduler.ACTION_PREFIX + "SCHEDULED_SCRIPT_0";
    private static final long PERIOD = 2_000L;

    @Rule
    public final AgentStart agent = new AgentStart();

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        return AppCatalogScheduleTest.alarm(agent.application(), ACTION);
    }

    @Test
    public void eachAlarmRunsTheScriptAndSetsItsNextTimeUntilTheScriptIsNoLongerScheduled() throws Exception {
        // the schedule is the device admin's (an admin task)
        agent.enableAdmin();
        // the alarms reach only receivers of the agent's own alarm permission, which it holds
        shadowOf(agent.application()).grantPermissions(agent.application().getPackageName() + ".permission.RECEIVE_ALARMS");

        SettingsStorage settings = agent.get(SettingsStorage.class);
        File script = new File(agent.get(PathProvider.class).getScriptsDirectory() + "timed.txt");
        script.getParentFile().mkdirs();
        Files.write(script.toPath(), "writeprivateprofstring Timed Ran yes\r\n".getBytes(StandardCharsets.UTF_8));
        // every two seconds from now (server time: "interval,start" in seconds)
        long start = System.currentTimeMillis() / 1000;
        SettingsKey section = SettingsKey.of("SchedSec");
        settings.setValue(section.withGroup("SchedActionCount"), StorageValue.of(1));
        settings.setValue(section.withGroup("SchedAction").withIndex(0),
                StorageValue.of("0|timed.txt|2," + start + "|0"));

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply schedulescripts"));
        ServerCheckInTest.await(() -> alarm() != null);
        ShadowAlarmManager.ScheduledAlarm first = alarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertEquals(0, (first.triggerAtTime - start * 1000) % PERIOD);

        // the alarm goes off once its time has come: the script runs
        SettingsKey ran = SettingsKey.of("Timed").withGroup("Ran");
        assertNull(settings.getValue(ran).getString().orNull());
        ServerCheckInTest.await(() -> System.currentTimeMillis() > first.triggerAtTime);
        Intent fire = shadowOf(first.operation).getSavedIntent();
        agent.application().sendBroadcast(fire);
        ShadowLooper.idleMainLooper();
        ServerCheckInTest.await(() -> "yes".equals(settings.getValue(ran).getString().orNull()));
        // and the alarm is set again, for a later time of the schedule
        ShadowAlarmManager.ScheduledAlarm next = alarm();
        assertNotNull(next);
        assertTrue(next.triggerAtTime > first.triggerAtTime);
        assertEquals(0, (next.triggerAtTime - start * 1000) % PERIOD);

        // the server's section no longer lists it: its alarm is gone and its broadcast runs nothing
        settings.setValue(ran, StorageValue.of("no"));
        settings.setValue(section.withGroup("SchedActionCount"), StorageValue.of(0));
        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("apply schedulescripts"));
        // the pipeline's thread cancels the alarm before it takes the receiver away: wait for both
        ServerCheckInTest.await(() -> alarm() == null && shadowOf(agent.application()).getReceiversForIntent(fire).isEmpty());
        agent.application().sendBroadcast(fire);
        ShadowLooper.idleMainLooper();
        agent.awaitPipeline();
        assertNull(alarm());
        assertEquals("no", settings.getValue(ran).getString().orNull());
    }
}

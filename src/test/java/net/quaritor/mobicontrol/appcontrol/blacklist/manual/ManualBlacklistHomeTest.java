package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * The manual block list from the start: a package blocked by the script command that comes to the
 * foreground is left for the home screen, through the lockdown's home launcher manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualBlacklistHomeTest {
    @Rule public final AgentStart agent = new AgentStart();

    @Test
    public void aBlockedForegroundAppIsLeftForHome() {
        ScriptService scripts = agent.get(ScriptService.class);
        Application app = agent.application();
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add com.example.blocked"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));

        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.example.blocked").setClass("com.example.blocked.Main")
                .setTimeStamp(System.currentTimeMillis() - 1000)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        while (shadowOf(app).getNextStartedActivity() != null) { }

        agent.get(PollActivitiesTask.class).run();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertNotNull(home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
        // Started from the application context: a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}

package net.quaritor.mobicontrol.appcontrol.blacklist.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
 * The manual block list's allowed activities on the plain device (the polling processor): an
 * activity that `manualblacklist addallowed` names stays in the foreground while the rest of its
 * blocked package is left for the home screen; `removeallowed` blocks it again.
 */
@RunWith(RobolectricTestRunner.class)
public class ManualBlacklistAllowedActivityTest {
    @Rule public final AgentStart agent = new AgentStart();

    private long eventTime = System.currentTimeMillis() - 10_000;

    /** The activity comes to the foreground; the block list's poll runs; the home screen it started, if any. */
    private Intent foreground(String activity) {
        Application app = agent.application();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        eventTime += 1000;
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent()
                .setPackage("com.example.blocked").setClass(activity)
                .setTimeStamp(eventTime)
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        while (shadowOf(app).getNextStartedActivity() != null) { }
        agent.get(PollActivitiesTask.class).run();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anAllowedActivityOfABlockedPackageStaysInTheForeground() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist add com.example.blocked"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist addallowed com.example.blocked/.Settings"));
        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist on"));

        assertNull("the allowed activity stays", foreground("com.example.blocked.Settings"));

        Intent home = foreground("com.example.blocked.Main");
        assertNotNull("another activity of the package is left", home);
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));

        assertEquals(ScriptResult.OK, scripts.execute("manualblacklist removeallowed com.example.blocked/.Settings"));
        assertNotNull("no longer allowed, it is left too", foreground("com.example.blocked.Settings"));
    }
}

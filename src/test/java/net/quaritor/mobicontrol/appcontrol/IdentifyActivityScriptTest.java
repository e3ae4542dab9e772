package net.quaritor.mobicontrol.appcontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.ds.message.DsMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * "identify_activity" on the plain device: the activity last brought to the foreground (the usage
 * stats' events) goes to the server as "package/activity"; with none in the foreground the command
 * fails.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyActivityScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theForegroundActivityIsReportedToTheServer() throws InterruptedException {
        List<Message2> reports = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", m -> { // keep the command's entries (the start posts its own too)
            if (String.valueOf(m.getExtras().<ds.message.EventLogMessage>getObject("message").getText()).startsWith("Current activity:")) reports.add(m);
        });
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.FAILED, scripts.execute("identify_activity"));

        ShadowUsageStatsManager usage = shadowOf(agent.application().getSystemService(UsageStatsManager.class));
        long now = System.currentTimeMillis();
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.mail")
                .setClass("com.example.mail.Inbox").setTimeStamp(now - 60_000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.maps")
                .setClass("com.example.maps.Map").setTimeStamp(now - 50_000).setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage("com.example.maps")
                .setClass("com.example.maps.Map").setTimeStamp(now - 40_000).setEventType(UsageEvents.Event.ACTIVITY_PAUSED).build());

        assertEquals(ScriptResult.OK, scripts.execute("identify_activity"));
        for (int i = 0; i < 1000 && reports.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        DsMessage report = reports.get(reports.size() - 1).getExtras().getObject("message");
        assertEquals("Current activity: com.example.mail/.Inbox", report.getText());
    }
}

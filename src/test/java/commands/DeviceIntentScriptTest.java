package commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import ds.message.DsNotificationMessage;
import ds.message.EventLogMessage;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device module's script commands that hand intents to the device and report the agent's mode
 * (the plain device's start).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceIntentScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();
    /** The entries these commands post (the start posts its own entries too). */
    private static final String FILTER = "(?s)Script syntax error: .*|User mode|Administrator mode";

    @Test
    public void sendintentStartsAnActivityOrSendsABroadcast() {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = serverLog();

        // -a: the intent's activity in a new task, kept out of the recent apps
        assertEquals(ScriptResult.OK, scripts.execute("sendintent -a \"intent:#Intent;action=com.example.OPEN;package=com.example.app;end\""));
        Intent started = shadowOf(agent.application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.OPEN", started.getAction());
        assertEquals("com.example.app", started.getPackage());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS,
                started.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));

        // -b: a broadcast
        assertEquals(ScriptResult.OK, scripts.execute("sendintent -b \"intent:#Intent;action=com.example.PING;S.who=agent;end\""));
        Intent broadcast = last(shadowOf(agent.application()).getBroadcastIntents());
        assertEquals("com.example.PING", broadcast.getAction());
        assertEquals("agent", broadcast.getStringExtra("who"));

        // another switch, a missing URI or a URI that does not parse fail; the server hears of the last
        assertEquals(ScriptResult.FAILED, scripts.execute("sendintent -x \"intent:#Intent;action=com.example.PING;end\""));
        assertEquals(ScriptResult.FAILED, scripts.execute("sendintent -a"));
        assertEquals(ScriptResult.FAILED, scripts.execute("sendintent -a \"intent:#Intent;action=x;S.bad\""));
        assertNull(shadowOf(agent.application()).getNextStartedActivity());
        assertTrue(sent.toString(), sent.size() == 1);
    }

    @Test
    public void sendinfoBroadcastsTheCommandAndItsData() {
        ScriptService scripts = agent.get(ScriptService.class);
        assertEquals(ScriptResult.OK, scripts.execute("sendinfo com.example.INFO refresh now"));
        Intent broadcast = last(shadowOf(agent.application()).getBroadcastIntents());
        assertEquals("com.example.INFO", broadcast.getAction());
        assertEquals("refresh", broadcast.getStringExtra("command"));
        assertEquals("now", broadcast.getStringExtra("data"));
        assertEquals(ScriptResult.FAILED, scripts.execute("sendinfo com.example.INFO"));
    }

    @Test
    public void agentModeTellsTheServerTheMode() {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> sent = serverLog();
        assertEquals(ScriptResult.OK, scripts.execute("agent_mode"));
        assertEquals(ScriptResult.OK, scripts.execute("_adminmode on"));
        assertEquals(ScriptResult.OK, scripts.execute("agent_mode"));
        assertEquals(sent.toString(), "User mode", sent.get(0));
        assertEquals(sent.toString(), "Administrator mode", sent.get(sent.size() - 1));
    }

    private List<String> serverLog() {
        List<String> sent = Collections.synchronizedList(new ArrayList<>());
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log",
                message -> { // the start posts its own entries too: keep the commands'
                    String text = ((EventLogMessage) message.getExtras().get(DsNotificationMessage.KEY_MESSAGE)).getText();
                    if (String.valueOf(text).matches(FILTER)) sent.add(text);
                });
        return sent;
    }

    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}

package eventlog;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.messagebus.Message2;
import app.messagebus.MessageBundle;
import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device's event log in the started program: the log script command and the agent's
 * ADD_LOG_EVENT messages add entries, newest first, at the level they ask for, up to 2,000.
 */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void logCommandAndBusMessagesFillTheEventLog() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        EventLogger log = agent.get(EventLogger.class);
        int before = log.size();

        // the flag's second letter picks the level; anything else is information
        assertEquals(ScriptResult.OK, scripts.execute("log -E disk_full"));
        Thread.sleep(5);
        assertEquals(ScriptResult.OK, scripts.execute("log -w battery_low"));
        Thread.sleep(5);
        assertEquals(ScriptResult.OK, scripts.execute("log e plain_note"));
        assertEquals(ScriptResult.FAILED, scripts.execute("log -e"));
        assertEquals(before + 3, log.size());
        // newest first
        assertEquals(List.of("plain_note", "battery_low", "disk_full"), texts(log, 3));
        assertEquals(EventLogType.EVENT_LOG_INFO, log.get(0).getType());
        assertEquals(EventLogType.EVENT_LOG_WARNING, log.get(1).getType());
        assertEquals(EventLogType.EVENT_LOG_ERROR, log.get(2).getType());

        // another component's entry on the bus is logged again at its level; debug entries are not
        MessageBus bus = agent.get(MessageBus.class);
        Thread.sleep(5);
        bus.sendMessage(logEvent(EventLogType.EVENT_LOG_WARNING, "from_bus"));
        bus.sendMessage(logEvent(EventLogType.EVENT_LOG_DEBUG, "debug_only"));
        bus.sendMessage(Message2.create("net.quaritor.mobicontrol.ADD_LOG_EVENT", new MessageBundle()));
        assertEquals(before + 4, log.size());
        assertEquals("from_bus", log.get(0).getText());
        assertEquals(EventLogType.EVENT_LOG_WARNING, log.get(0).getType());

        // the log keeps at most 2,000 entries
        for (int i = log.size(); i <= 2000; i++) {
            log.logInfo("filler");
        }
        assertEquals(2000, log.size());
    }

    private static Message2 logEvent(EventLogType type, String text) {
        MessageBundle extras = new MessageBundle();
        extras.put(EventLogKeys.MESSAGE, new EventLogEntry(type, new Date(), TimeZone.getDefault(), text));
        return Message2.create("net.quaritor.mobicontrol.ADD_LOG_EVENT", extras);
    }

    private static List<String> texts(EventLogger log, int count) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            texts.add(log.get(i).getText());
        }
        return texts;
    }
}

package locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import app.tethering.AllTetheringRestrictionTest;

import ds.message.EventLogMessage;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * "__locales" on the platform-signed agent (its locale module, Android26LocaleModule from Android 8): the
 * device's locales go to the server's event log as one custom message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AllTetheringRestrictionTest.PlatformSignedAgent.class)
public class LocaleListScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theDevicesLocalesReachTheEventLog() throws Exception {
        List<String> entries = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.dsNotification.event_log", message -> {
            String text = message.getExtras().<EventLogMessage>getObject("message").getText();
            if (String.valueOf(text).startsWith("Locales: ")) {
                entries.add(text);
            }
        });

        assertEquals(ScriptResult.OK, agent.get(ScriptService.class).execute("__locales"));
        ServerCheckInTest.await(() -> !entries.isEmpty());
        assertEquals(1, entries.size());
        assertTrue(entries.get(0), entries.get(0).contains(Locale.US + ","));
    }
}

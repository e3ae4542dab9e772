package commands;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;
import app.script.ScriptResult;
import app.script.ScriptService;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server's disconnect command on the plain device asks the agent's control service to take the
 * server connection down (the DISCONNECT control message, not the silent one) and answers OK.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectScriptTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void disconnectAsksTheControlServiceToDisconnect() throws Exception {
        ScriptService scripts = agent.get(ScriptService.class);
        List<String> control = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.service.Control", message -> {
            if ("DISCONNECT".equals(message.getAction())) {
                control.add(message.getAction());
            }
        });

        assertEquals(ScriptResult.OK, scripts.execute("disconnect"));
        for (int i = 0; i < 400 && control.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(List.of("DISCONNECT"), control);
    }
}

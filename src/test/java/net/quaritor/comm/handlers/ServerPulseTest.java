package net.quaritor.comm.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.messagebus.MessageBus;

import comm.messages.PulseMessage;

import net.quaritor.comm.DeploymentServerPeer;
import net.quaritor.mobicontrol.AndroidMobiControlService;
import net.quaritor.mobicontrol.ServerCheckInTest;
import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The server's pulse (message 3) on a connected agent: the agent answers it and announces the pulse
 * on the bus (what the out-of-contact monitor listens for).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerPulseTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void theAgentAnswersTheServersPulse() throws Exception {
        List<String> pulses = new CopyOnWriteArrayList<>();
        agent.get(MessageBus.class).subscribe("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED",
                message -> pulses.add(message.getDestination()));

        try (DeploymentServerPeer server = new DeploymentServerPeer()) {
            ServiceController<AndroidMobiControlService> service = ServerCheckInTest.connect(agent, server);
            server.send(new PulseMessage());

            PulseMessage answer = server.receive(3, new PulseMessage());
            assertTrue(answer.isResponse());
            ServerCheckInTest.await(() -> pulses.size() == 1);
            assertEquals(List.of("net.quaritor.mobicontrol.PULSE_MSG_RECEIVED"), pulses);
            service.destroy();
        }
    }
}

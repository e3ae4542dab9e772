package device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.messagebus.MessageBus;
import app.wipe.DefaultWipeActions;
import app.wipe.WipeActions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The plain device's post-wipe actions: the wipe is announced to the agent's parts, then the agent
 * is wiped, in that order on the agent's pipeline.
 */
@RunWith(RobolectricTestRunner.class)
public class PostWipeActionsTest {
    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void postWipeAnnouncesThenWipesTheAgent() throws Exception {
        WipeActions actions = agent.get(WipeActions.class);
        assertEquals(DefaultWipeActions.class, actions.getClass());

        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch both = new CountDownLatch(2);
        agent.get(MessageBus.class).subscribe(new String[]{"net.sotimobicontrol.POST_AGENT_WIPE",
                "net.quaritor.mobicontrol.agentWipe"}, message -> {
            seen.add(message.getDestination());
            both.countDown();
        });
        actions.broadcastPostWipe();
        actions.wipeAgent();
        assertTrue(both.await(20, TimeUnit.SECONDS));
        assertEquals(List.of("net.sotimobicontrol.POST_AGENT_WIPE", "net.quaritor.mobicontrol.agentWipe"), seen);
    }
}

package app.script;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.messagebus.Message2;
import app.messagebus.MessageBus;

import net.quaritor.mobicontrol.start.AgentStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A command that was running when the agent stopped is kept in the retry queue and run once more
 * when the server connection is ready again; a second interruption abandons it.
 */
@RunWith(RobolectricTestRunner.class)
public class RetriedScriptsTest {
    private static final String DS_READY = "net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready";

    @Rule
    public final AgentStart agent = new AgentStart();

    @Test
    public void interruptedCommandsAreRetriedOnce() {
        CommandListener listener = agent.get(CommandListener.class);
        assertSame(agent.get(RetryingScriptRunner.class), listener);
        ScriptRetryQueue queue = agent.get(ScriptRetryQueue.class);
        MessageBus bus = agent.get(MessageBus.class);

        // a run that finishes leaves nothing to retry
        listener.onCommandWithArgs(ScriptCommand.RESET_PASSWORD, new String[]{"1234"});
        assertEquals("resetpassword", queue.first().getCommand());
        listener.onCommand(ScriptCommand.RESET_PASSWORD);
        assertNull(queue.first());

        // as left by a run that the agent's stop interrupted
        queue.enqueue(new RetryRecord("wipeapplication", new String[]{"com.example.app"}, 0, 1L));
        queue.enqueue(new RetryRecord("wipeapplication", new String[]{"com.example.app"}, 0, 2L));
        bus.sendMessage(Message2.create(DS_READY));
        RetryRecord retried = queue.first();
        assertEquals(1, retried.getRetryCount());
        assertArrayEquals(new String[]{"com.example.app"}, retried.getArguments());

        // retried once already: abandoned and removed
        bus.sendMessage(Message2.create(DS_READY));
        assertNull(queue.first());

        // an agent wipe drops every retry
        queue.enqueue(new RetryRecord("resetpassword", new String[0], 0, 3L));
        bus.sendMessage(Message2.create("net.sotimobicontrol.POST_AGENT_WIPE"));
        assertNull(queue.first());
    }
}

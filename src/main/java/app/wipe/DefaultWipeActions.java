/*
 * Default WipeActions in which each method wraps its work in a SimpleTask and hands it to the
 * injected Pipeline, so when the work runs depends on that pipeline. One task sends the
 * POST_AGENT_WIPE message on the bus; the other calls AgentWiper.wipe. Subclasses reuse these
 * tasks and override single steps.
 */
package app.wipe;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

import execution.Pipeline;
import execution.SimpleTask;

public class DefaultWipeActions implements WipeActions {

    private static final Logger LOG = LoggerFactory.getLogger(DefaultWipeActions.class);
    private final AgentWiper wiper;
    private final MessageBus broadcaster;
    private final Pipeline agentActions;

    @Inject
    public DefaultWipeActions(AgentWiper wiper, MessageBus broadcaster, Pipeline agentActions) {
        this.wiper = wiper;
        this.broadcaster = broadcaster;
        this.agentActions = agentActions;
    }

    @Override
    public void broadcastPostWipe() {
        // The message is sent from inside the task, so its order relative to the wipe follows the
        // pipeline's task order.
        agentActions.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                LOG.debug("firing  POST_AGENT_WIPE");
                broadcaster.sendMessage(Message2.forDestination("net.sotimobicontrol.POST_AGENT_WIPE"), MessageDispatchers.safeDispatcher());
            }
        });
    }

    @Override
    public void wipeAgent() {
        agentActions.execute(new SimpleTask<Object, Throwable>() {
            @Override
            protected void executeInternal() {
                wiper.wipe();
            }
        });
    }
}

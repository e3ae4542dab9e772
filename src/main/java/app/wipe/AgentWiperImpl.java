package app.wipe;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageDispatchers;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wipes the agent: the agent wipe message goes out on the message bus, and each part that keeps
 * agent data (the wipe manager's wipeables and the other agent wipe subscribers) clears its own.
 */
public class AgentWiperImpl implements AgentWiper {
    static final String AGENT_WIPE = "net.quaritor.mobicontrol.agentWipe";
    private static final Logger LOG = LoggerFactory.getLogger(AgentWiperImpl.class);

    private final MessageBus messageBus;

    @Inject
    public AgentWiperImpl(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void wipe() {
        LOG.debug("wiping the agent");
        messageBus.dispatchMessage(Message2.create(AGENT_WIPE), MessageDispatchers.safeDispatcher());
    }
}

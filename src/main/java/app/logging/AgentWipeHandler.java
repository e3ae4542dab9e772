/*
 * When the agent-wipe message arrives on the bus, wipe() deletes everything inside the logs
 * directory and then restarts every logger through LogDispatcher, so file loggers reopen their
 * writers on the emptied directory.
 */
package app.logging;

import com.google.inject.Inject;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.storage2.PathProvider;
import app.util2.FileUtils2;

@Subscriber
public class AgentWipeHandler {

    private final PathProvider agent;
    private final LogDispatcher logger;

    @Inject
    public AgentWipeHandler(PathProvider agent, LogDispatcher logger) {
        this.agent = agent;
        this.logger = logger;
    }

    @Subscriptions({
        @Subscription("net.quaritor.mobicontrol.agentWipe")
    })
    public void wipe() {
        FileUtils2.deleteContents(agent.getLogsDirectory());
        logger.restartAll();
    }
}

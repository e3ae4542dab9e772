/*
 * On the resetImmortalityDone message, queues the post-wipe broadcast and then the agent wipe,
 * both through the inherited pipeline tasks.
 */
package app.wipe;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import execution.Pipeline;
import app.messagebus.MessageBus;

/**
 * Broadcasts the post agent wipe message and wipes the agent once the immortality reset is done.
 */
@Subscriber
public class ImmortalityResetHandler extends DefaultWipeActions {
    private static final Logger LOG = LoggerFactory.getLogger(ImmortalityResetHandler.class);

    @Inject
    public ImmortalityResetHandler(AgentWiper wiper, MessageBus broadcaster, Pipeline agentActions) {
        super(wiper, broadcaster, agentActions);
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.resetImmortalityDone"))
    public void onResetImmortalityDone(Message2 message) {
        LOG.debug(" receive {}",message.getDestination());
        // Calling through super runs the DefaultWipeActions versions even if a subclass overrides
        // them; the broadcast is queued before the wipe.
        super.broadcastPostWipe();
        super.wipeAgent();
    }
}

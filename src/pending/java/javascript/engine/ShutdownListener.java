package javascript.engine;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

import app.concurrency.ScriptScheduler;
import app.messagebus.Message;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * Make sure the executor is stopped on shutdown.
 */
@Subscriptions(
    @Subscription("net.quaritor.mobicontrol.lifecycle.post_shutdown")
)
public class ShutdownListener implements MessageReceiver {

    private final ScheduledExecutorService executor;

    @Inject
    public ShutdownListener(@ScriptScheduler ScheduledExecutorService executor) {
        this.executor = executor;
    }

    @Override
    public void receive(Message message) {
        if ("net.quaritor.mobicontrol.lifecycle.post_shutdown".equals(message.getTopic())) {
            executor.shutdown();
        }
    }
}

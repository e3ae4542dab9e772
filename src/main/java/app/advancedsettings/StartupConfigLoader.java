/*
 * Loads logging configuration when the post-startup lifecycle message arrives. On the task
 * pipeline it builds the map from LogConfigStore, which also saves it to logging settings, passes
 * it to the LogDispatcher, and then sends a LOAD_CONFIG message on the bus. Subclasses reuse
 * loadConfig and the protected store and pipeline.
 */
package app.advancedsettings;

import app.logging.LogDispatcher;

import com.google.inject.Inject;

import app.control.MessageType;

import net.quaritor.mobicontrol.MobiControlException;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

@Subscriber
public class StartupConfigLoader {
    /**
     * Protected so subclasses can reach the Logging section and queue their own tasks on the same
     * pipeline.
     */
    protected final LogConfigStore settings;
    private final MessageBus messenger;
    protected final Pipeline taskRunner;
    private final LogDispatcher uploader;

    @Inject
    public StartupConfigLoader(LogConfigStore logConfigStore, MessageBus messenger, Pipeline taskRunner, LogDispatcher uploader) {
        this.settings = logConfigStore;
        this.messenger = messenger;
        this.taskRunner = taskRunner;
        this.uploader = uploader;
    }

    public void loadConfig() {
        taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
            @Override
            protected void executeInternal() {
                // In one task, the config is applied to the dispatcher before the LOAD_CONFIG
                // message goes out.
                uploader.applyConfig(settings.toMap());
                messenger.sendMessage(MessageType.LOAD_CONFIG.asMessage());

            }
        });
    }

    /**
     * Device-specific subclasses override this to subscribe to more destinations.
     */
    @Subscriptions(@Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"))
    protected void onPostStartup(Message2 message) {
        loadConfig();
    }
}

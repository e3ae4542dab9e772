/*
 * Startup loader for the managed profile. It reloads logging configuration after startup and also
 * on COPE log configuration updates. An update whose action is apply_configuration and whose
 * bundle is not empty is first saved into the Logging section on the task pipeline. The Logging
 * section is then reloaded and pushed out the same way as at startup.
 */
package app.advancedsettings;

import app.logging.LogDispatcher;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.MobiControlException;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import execution.Pipeline;
import execution.SimpleTask;

@Subscriber
public class CopeManagedProfileConfigLoader extends StartupConfigLoader {
    @Inject
    public CopeManagedProfileConfigLoader(LogConfigStore logConfigStore, MessageBus messenger, Pipeline taskRunner, LogDispatcher uploader)
    {
        super(logConfigStore, messenger, taskRunner, uploader);
    }

    /**
     * This override widens the base subscription to two destinations, and both are routed by
     * destination in dispatchEvent.
     */
    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.lifecycle.post_startup"),
            @Subscription("net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE")})
    @Override
    protected void onPostStartup(final Message2 message) {
        dispatchEvent(message);
    }

    private void dispatchEvent(Message2 message) {
        switch (message.getDestination()) {
            case "net.quaritor.mobicontrol.lifecycle.post_startup":
                loadConfig();
                break;
            // loadConfig runs here even when applyConfigUpdate ignored the message because of
            // empty extras or another action, so every message on this destination triggers a
            // reload.
            case "net.quaritor.mobicontrol.COPE_LOG_CONFIGURATION_UPDATE":
                applyConfigUpdate(message);
                loadConfig();
                break;
        }
    }



    private void applyConfigUpdate(final Message2 message) {
        // Empty extras end the update before the action is checked, so nothing is saved.
        if (message.getExtraData().isEmpty()) {
            return;
        }
        if ("apply_configuration".equals(message.getAction())) {
            // The save is queued before loadConfig queues its own task, and the Pipeline's
            // ordering decides which one runs first.
            taskRunner.execute(new SimpleTask<Void, MobiControlException>() {
                @Override
                protected void executeInternal() {
                    settings.saveSettings(settings.loggingGroup(), message.getExtraData());
                }
            });

        }

    }


}

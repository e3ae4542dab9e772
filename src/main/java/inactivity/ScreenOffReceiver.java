/*
 * Listens on the message bus for the screen-off action and starts the TordaRiaManager each time
 * one arrives. register and unregister both pass the same action array together with this
 * receiver.
 */
package inactivity;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import tordaria.TordaRiaManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScreenOffReceiver implements MessageReceiver {

    public static final ScreenOffCompanion COMPANION = new ScreenOffCompanion();

    @Inject
    public ScreenOffReceiver(MessageBus messageBus, TordaRiaManager tordaRiaManager) {
        this.messageBus = messageBus;
        this.tordaRiaManager = tordaRiaManager;
    }

    private final MessageBus messageBus;
    private final TordaRiaManager tordaRiaManager;

    private static final String[] SCREEN_OFF_ACTIONS = new String[]{"net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF"};

    public final void register() {
        messageBus.registerListener(SCREEN_OFF_ACTIONS, this);
    }

    public final void unregister() {
        messageBus.unregisterListener(SCREEN_OFF_ACTIONS, this);
    }

    @Override
    public void receive(Message2 message) {
        // Only a message addressed to the screen-off action starts the manager; any other message
        // is dropped without logging.
        if (message.isDestination("net.quaritor.mobicontrol.BroadcastReceiver.SCREEN_OFF")) {
            ScreenOffReceiver.LOG.info("Screen-off received");
            tordaRiaManager.start();
        }
    }

    /**
     * Assigned in the static block below; its only user is receive, which runs on an instance.
     */
    private static final Logger LOG;

    static {
        Logger logger = LoggerFactory.getLogger(ScreenOffReceiver.class);
        LOG = logger;
    }

    /**
     * Has only a private constructor and no members; COMPANION is its single instance.
     */
    public static final class ScreenOffCompanion {
        private ScreenOffCompanion() {
        }
    }
}

package kioskmessages;

import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;

import com.google.inject.Inject;

/**
 * Passes the agent's messages that the kiosk screen reacts to (lockdown start and finish, agent
 * wipe, auto-launch, web view refreshes, pending actions, shared device user changes, the speed
 * lockdown's floating button, the platform service, the Snap kiosk refresh) to the screen's
 * listener while it is registered.
 */
public class KioskMessagesHandler {
    static final String[] KIOSK_DESTINATIONS = {
            "net.quaritor.mobicontrol.lockdown",
            "net.quaritor.mobicontrol.agentWipe",
            "net.quaritor.mobicontrol.lockdown.autolaunch",
            "net.quaritor.mobicontrol.lockdown.webview.refresh",
            "net.quaritor.mobicontrol.lockdown.webview.refresh.notification.div",
            "net.quaritor.mobicontrol.messagebus.PENDING_ACTION",
            "net.quaritor.mobicontrol.multiuser.configuration_changed",
            "net.quaritor.mobicontrol.speed.lockdown.floating.button.action",
            "net.quaritor.mobicontrol.PLATFORM_SERVICE_READY",
            "net.quaritor.mobicontrol.lockdown.snap.kiosk.refresh",
    };

    private final MessageBus messageBus;

    @Inject
    public KioskMessagesHandler(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    public void addListener(MessageReceiver listener) {
        messageBus.registerListener(KIOSK_DESTINATIONS, listener);
    }

    public void removeListener(MessageReceiver listener) {
        messageBus.unregisterListener(KIOSK_DESTINATIONS, listener);
    }
}

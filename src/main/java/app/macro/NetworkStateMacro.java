/*
 * Base class for macros that cache a value. It declares subscriptions to connection-state,
 * post-startup, network, RSSI and Wi-Fi state messages, and subclasses such as HostnameMacro and
 * SsidMacro re-read their cached value in receive.
 */
package app.macro;

import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

/**
 * A base class for a macro that needs to respond to network state events.
 */
@Subscriptions({
        @Subscription(value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"),
        @Subscription(value = "net.quaritor.mobicontrol.lifecycle.post_startup"),
        @Subscription(value = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_CHANGED"),
        @Subscription(value = "net.quaritor.mobicontrol.BroadcastReceiver.NETWORK_RSSI_CHANGED"),
        @Subscription(value = "net.quaritor.mobicontrol.BroadcastReceiver.WIFI_STATE_CHANGED_ACTION")
})
public abstract class NetworkStateMacro extends BaseMacro implements MessageReceiver {

    protected NetworkStateMacro(final String name) {
        super(name);
    }
}

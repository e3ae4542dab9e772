/*
 * Posts a connected-and-ready message on the bus at most once per connection. Only the first
 * device-ready notice after start, or after a disconnected connection-state message, posts it;
 * repeats are dropped.
 */
package app.messagebus;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

/**
 * Sends a message through the messagebus once the device is ready, and again after each reconnection.
 */
@Subscriber
public final class DeviceReadyNotifier {
    private final MessageBus messageBus;
    private final AtomicBoolean deviceReady = new AtomicBoolean(false);

    @Inject
    public DeviceReadyNotifier(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
    })
    public final void onDeviceReady() {
        // This is an atomic test-and-set, so ready, ready, disconnected, ready posts exactly
        // twice, even when the notices arrive on different threads.
        if (this.deviceReady.compareAndSet(false, true)) {
            this.messageBus.post("net.quaritor.mobicontrol.connected_ds_ready;");
        }
    }

    @Subscriptions({
            @Subscription(
                    value = "net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED",
                    action = "disconnected"
            )
    })
    public final void onDisconnected() {
        this.deviceReady.set(false);
    }
}

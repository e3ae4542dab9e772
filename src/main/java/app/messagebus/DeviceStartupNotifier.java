/*
 * Posts a post-startup message on the first device-ready notice only. The started flag is never
 * reset, so each instance posts once, even across reconnections.
 */
package app.messagebus;

import javax.inject.Inject;

/**
 * Sends a message through the messagebus the first time the device becomes ready
 */
@Subscriber
public class DeviceStartupNotifier {
    @SuppressWarnings("FieldCanBeLocal")
    private final MessageBus messageBus;
    private boolean started;

    @Inject
    public DeviceStartupNotifier(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.comm.MCCommMgr.COMMMGR_CONFIG_DEVICE_READY")
    })
    void onDeviceReady(){
        if(!started) {
            messageBus.post("net.quaritor.mobicontrol.lifecycle.post_startup_ds_ready");
            started = true;
        }
    }
}

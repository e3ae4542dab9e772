/*
 * Responds to SD card mount and unmount broadcasts relayed on the message bus by asking for a new
 * device info snapshot.
 */
package app.agent2;

import com.google.inject.Inject;

import app.control.MessageType;
import app.messagebus.Message2;
import app.messagebus.MessageBus;
import app.messagebus.MessageReceiver;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both subscriptions are delivered to the same receive method.
 */
@Subscriptions({
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_MOUNTED"),
        @Subscription("net.quaritor.mobicontrol.BroadcastReceiver.MEDIA_UNMOUNTED")
})
public final class MediaMountReceiver implements MessageReceiver{
    public static final MediaMountReceiverDefaults companion = new MediaMountReceiverDefaults();

    private final static Logger logger = LoggerFactory.getLogger(MediaMountReceiver.class);
    private final MessageBus messageBus;

    @Inject
    public MediaMountReceiver(MessageBus messageBus) {
        this.messageBus = messageBus;
    }

    @Override
    public void receive(Message2 message) {
        logger.debug("SD card status update. Send snapshot");
        messageBus.send(MessageType.SEND_DEVICEINFO.asMessage());
    }

    public static final class MediaMountReceiverDefaults {
        private MediaMountReceiverDefaults() {
        }
    }
}

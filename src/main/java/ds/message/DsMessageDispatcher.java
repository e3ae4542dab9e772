/*
 * Sends DS notification messages from the message bus to the server connection. Event-log, alert
 * and malware notifications become NotifyMessages carrying the device id. They are sent at once
 * when connected and queued in PendingMessageStore when not. Each "connected" state change loads
 * and clears that queue, then sends every message through the same path again. A second
 * subscription sends a DeviceAdminMsg on an unenroll request. If the remote-unenroll flag is set
 * in settings, it clears the flag instead.
 */
package ds.message;

import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.List;

import app.accounts.ConnectionSettings;
import app.messagebus.Message2;
import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.Subscriptions;
import app.settings.SettingsStorage;

import commands.AgentWipeCommand;

import communication.ConnectionController;

import comm.messages.CommMessageSender;
import comm.messages.DeviceAdminMsg;
import comm.messages.NotifyMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Subscriber
public class DsMessageDispatcher {

    private static final Logger LOG = LoggerFactory.getLogger(DsMessageDispatcher.class);

    private final PendingMessageStore messageStore;

    private final SettingsStorage settings;

    private final CommMessageSender commMessageSender;

    private final ConnectionSettings connectionSettings;

    private final ConnectionController connectionController;


    @Inject
    public DsMessageDispatcher(PendingMessageStore messageStore, ConnectionSettings connectionSettings, CommMessageSender commMessageSender, ConnectionController connectionController, SettingsStorage settings) {
        this.messageStore = messageStore;
        this.commMessageSender = commMessageSender;
        this.connectionSettings = connectionSettings;
        this.connectionController = connectionController;
        this.settings = settings;
    }

    /**
     * Sends the message to the DS server if connected, otherwise stores it for later.
     */
    private void send(final DsNotificationMessage message) {
        Optional<String> deviceId = this.connectionSettings.getDeviceId();
        // Without a device id the message is logged and dropped, not queued.
        if(deviceId.isPresent()){
            NotifyMessage notifyMessage = message.toNotifyMessage(deviceId.get());
            if(this.connectionController.isConnected()){
                this.commMessageSender.send(notifyMessage);
            }else{
                // The original notification is queued rather than the NotifyMessage, so the device
                // id is read again when it is resent.
                this.messageStore.enqueue(message);
                LOG.warn("Cannot send message - no connection, storing for later");
            }
        } else{
            LOG.warn("DeviceId is empty, cannot send message to DS");
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.migration.SEND_DEVICE_ADMIN_MESSAGE"))
    public void onUnenrollRequest(Message2 message) {
        // A missing or non-boolean setting counts as false.
        Boolean isRemoteUnenroll = this.settings.getValue(AgentWipeCommand.UNENROLLED_FLAG).getBoolean().or(Boolean.FALSE);
        LOG.info("Dump info isRemoteUnenroll= {}", isRemoteUnenroll);
        if (isRemoteUnenroll) {
            // The flag works once: clearing it means the next unenroll request sends a
            // DeviceAdminMsg.
            this.settings.remove(AgentWipeCommand.UNENROLLED_FLAG);
        } else {
            final Optional<String> deviceId = this.connectionSettings.getDeviceId();
            // A missing device id becomes an empty-string id rather than stopping the send.
            DeviceAdminMsg deviceAdminMsg = new DeviceAdminMsg(deviceId.or(""));
            // Unlike notifications, this message is not queued when disconnected and is simply not
            // sent.
            if (this.connectionController.isConnected()) {
                this.commMessageSender.send(deviceAdminMsg);
            }
        }
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.dsNotification.event_log"),
            @Subscription("net.quaritor.mobicontrol.dsNotification.alert"),
            @Subscription("net.quaritor.mobicontrol.dsNotification.malware")
    })
    public void onLogMessage(final Message2 message) {
        // The cast throws if the extras hold another type under this key. A missing entry is
        // ignored.
        DsNotificationMessage dsNotificationMessage = (DsNotificationMessage) message.getExtras().getObject(DsNotificationMessage.KEY_MESSAGE);
        if(dsNotificationMessage!=null){
            this.send(dsNotificationMessage);
        }
    }

    @Subscriptions(@Subscription("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED"))
    public void onConnectionChanged(final Message2 message) {
        if("connected".equals(message.getAction())) {
            // loadAll has already emptied the table, so a message that fails again because the
            // connection dropped is queued again by send. One dropped for lack of a device id is
            // lost.
            List<DsNotificationMessage> notificationMessages = this.messageStore.loadAll();
            for (DsNotificationMessage notificationMessage : notificationMessages) {
                this.send(notificationMessage);
            }
        }
    }
}

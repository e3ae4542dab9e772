/*
 * Keeps a connection state string and republishes each change on the message bus with a fixed
 * server address. connect and disconnect pass a command array to the device-owner wrapper, then
 * set the state themselves through handleStateChange. The bus also calls handleStateChange for
 * COPE_CONNECTION_STATE messages, so both paths store and announce the state the same way. The
 * state starts as "disconnected". The listener, auto-connect and suspend methods do nothing, and
 * requestDisconnect always returns true.
 */
package communication;

import com.google.inject.Inject;

import agent.messaging.DeviceOwnerServiceWrapper;

import app.control.MessageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.messagebus.Subscriber;
import app.messagebus.Subscription;
import app.messagebus.MessageBundle;
import app.messagebus.MessageDispatchers;
import app.messagebus.Subscriptions;
import app.messagebus.MessageBus;
import app.messagebus.Message2;

import afw.cope.CopeAgent;

@Subscriber
public class ConnectionStateManager implements ConnectionController {

    private static final Logger logger = LoggerFactory.getLogger(ConnectionStateManager.class);

    /**
     * Argument arrays handed to uninstallApps to disconnect and to force a connect.
     */
    static final String[] disconnectCommand = {"disconnect"};
    static final String[] connectCommand = {"connect", "-f"};

    private final CopeAgent messageSender;
    private final DeviceOwnerServiceWrapper commandExecutor;
    private final MessageBus broadcaster;
    /**
     * Holds whatever string a state message carries. Only "connected" and "disconnected" are
     * tested, so a value such as "connecting" makes both isConnected and isDisconnected return
     * false.
     */
    private String state = "disconnected";

    @Inject
    public ConnectionStateManager(
            CopeAgent messageSender,
            DeviceOwnerServiceWrapper commandExecutor,
            MessageBus broadcaster) {

        this.messageSender = messageSender;
        this.commandExecutor = commandExecutor;
        this.broadcaster = broadcaster;
    }

    @Override
    public void setAutoConnect(boolean autoConnectFlag) {
    }

    @Override
    public boolean isConnected() {
        return "connected".equals(state);
    }

    @Override
    public void addListener(CommunicationListener communicationListener) {
    }

    @Override
    public boolean requestDisconnect() {
        return true;
    }

    @Override
    public void connect() {
        logger.debug("begin - current state: {}", state);

        // Connect runs only from "disconnected". While connecting or connected the request is
        // logged and dropped, so repeated calls send only one connect command.
        if (isDisconnected()) {
            commandExecutor.uninstallApps(connectCommand);
            handleStateChange(Message2.withExtra("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "connecting"));
        } else {
            logger.debug("current state = {}, so ignoring connect command.", state);
        }
    }

    @Override
    public boolean isDisconnected() {
        return "disconnected".equals(state);
    }

    @Override
    public void disconnect() {
        logger.debug("begin - current state: {}", state);

        // Disconnect is skipped only from "disconnected", so it also runs while the state is
        // "connecting".
        if (isDisconnected()) {
            logger.debug("isDisconnected = true, so ignoring disconnect command.");
            return;
        }

        commandExecutor.uninstallApps(disconnectCommand);
        handleStateChange(Message2.withExtra("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", "disconnected"));
    }

    @Override
    public void removeListener(CommunicationListener communicationListener) {
    }

    @Override
    public void setSuspended(boolean suspended) {
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.COPE_CONNECTION_STATE")
    })
    public void handleStateChange(Message2 stateChangeMessage) {
        this.state = stateChangeMessage.getExtra();

        broadcastStateChange();
    }

    @Subscriptions({
            @Subscription("net.quaritor.mobicontrol.SEND_DEVICE_INFO")
    })
    public void sendDeviceInfo() {
        Message2 msg = MessageType.SEND_DEVICEINFO.asMessage();
        messageSender.isSupported(msg);
    }

    private void broadcastStateChange() {
        MessageBundle result = new MessageBundle();
        // Every announcement from this class names the same fixed server address, whatever the
        // actual connection is.
        result.putString("Server", "https://cope.profile");

        logger.info("sending state change notification {}", this.state);
        broadcaster.publish(Message2.withData("net.quaritor.mobicontrol.CONNECTION_STATE_CHANGED", state, result), MessageDispatchers.safeDispatcher());
    }

}

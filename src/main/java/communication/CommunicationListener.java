package communication;

/**
 * Told when the server connection has received the device configuration.
 */
@FunctionalInterface
public interface CommunicationListener {
    void onDeviceConfigReceived();
}

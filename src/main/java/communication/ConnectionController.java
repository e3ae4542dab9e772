package communication;

/**
 * Operations for starting, stopping and querying the server connection.
 */
public interface ConnectionController {

    void setAutoConnect(boolean autoConnectFlag);

    boolean isConnected();

    void addListener(CommunicationListener communicationListener);

    boolean requestDisconnect();

    void connect();

    boolean isDisconnected();

    void disconnect();

    void removeListener(CommunicationListener communicationListener);

    void setSuspended(boolean suspended);
}

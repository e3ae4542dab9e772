/*
 * Expands %hostname% to a cached host name. The name is re-read from the connectivity state each
 * time a network message subscribed by NetworkStateMacro arrives.
 */
package app.macro;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.netinfo.ConnectivityState;

import com.google.inject.Inject;

/**
 * Macro for hostname
 */
public class HostnameMacro extends NetworkStateMacro {

    private final ConnectivityState network;
    private String hostname;

    /**
     * Constructor
     *
     * @param network the network component
     */
    @Inject
    public HostnameMacro(final ConnectivityState network) {
        super("hostname");
        this.network = network;
        // Until the first such message arrives, the token expands to an empty string.
        this.hostname = "";
    }

    @Override
    public String getValue() {
        return hostname;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // The message content is ignored, and each delivery just re-reads the host name.
        hostname = network.getHostName();
    }
}

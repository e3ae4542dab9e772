/*
 * Supplies the ip macro from a string cached in the instance. It starts empty, and each received
 * message sets it to ConnectivityState's type name for connection index 0.
 */
package app.macro;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.netinfo.ConnectivityState;

/**
 * Exports the current IP address
 */
public class IpMacro extends NetworkStateMacro {

    private final ConnectivityState networkInfo;
    private String ipAddress;

    @Inject
    public IpMacro(ConnectivityState networkInfo) {

        super("ip");

        this.networkInfo = networkInfo;
        this.ipAddress = "";
    }

    @Override
    public String getValue() {
        return ipAddress;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {

        // The message content is unused; reads between messages return the last stored value.
        ipAddress = networkInfo.getTypeName(0);
    }
}

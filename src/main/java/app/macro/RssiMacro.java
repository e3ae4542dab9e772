/*
 * Supplies the rssi macro from a cached string. It is empty until a message is received, and each
 * message then sets it to String.valueOf of ConnectivityState's radio type. Reads between messages
 * return the last stored value.
 */
package app.macro;

import com.google.inject.Inject;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.netinfo.ConnectivityState;

/**
 * Exports the current RSSI level
 */
class RssiMacro extends NetworkStateMacro {

    private final ConnectivityState networkInfo;
    private String rssi;

    @Inject
    public RssiMacro(ConnectivityState networkInfo) {

        super("rssi");

        this.networkInfo = networkInfo;
        this.rssi = "";
    }

    @Override
    public String getValue() {
        return rssi;
    }

    @Override
    public void receive(Message2 message) throws MessageDeliveryException {

        this.rssi = String.valueOf(networkInfo.getRadioType());
    }
}

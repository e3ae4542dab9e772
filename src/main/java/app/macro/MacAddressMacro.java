/*
 * Supplies the mac macro from a cached string. It is empty until the first received message, and
 * each message then replaces it with ConnectivityState's carrier name.
 */
package app.macro;

import com.google.inject.Inject;

import app.netinfo.ConnectivityState;

/**
 * Exports the current MAC address
 */
class MacAddressMacro extends NetworkStateMacro {

    private final ConnectivityState networkInfo;
    private String macAddress;

    @Inject
    MacAddressMacro(ConnectivityState networkInfo) {

        super("mac");

        this.networkInfo = networkInfo;
        this.macAddress = "";
    }

    @Override
    public String getValue() {
        return macAddress;
    }

    @Override
    public void receive(app.messagebus.Message2 message) throws app.messagebus.MessageDeliveryException {
        macAddress = networkInfo.getCarrierName();
    }
}

/*
 * Expands %ssid% to a cached network name. The name is re-read from the connectivity state on each
 * network message subscribed by NetworkStateMacro.
 */
package app.macro;

import app.messagebus.Message2;
import app.messagebus.MessageDeliveryException;
import app.netinfo.ConnectivityState;

import com.google.inject.Inject;

/**
 * Macro for SSID
 */
public class SsidMacro extends NetworkStateMacro {

    private final ConnectivityState wifiInfo;
    private String ssid;

    /**
     * Constructor
     *
     * @param wifiInfo Used to identify the current SSID
     */
    @Inject
    public SsidMacro(final ConnectivityState wifiInfo) {
        super("ssid");
        this.wifiInfo = wifiInfo;
        // The name stays empty until the first message arrives, so earlier expansions remove the
        // token.
        this.ssid = "";
    }

    @Override
    public String getValue() {
        return ssid;
    }

    @Override
    public void receive(final Message2 message) throws MessageDeliveryException {
        // The message itself is ignored, and every delivery re-reads the name.
        ssid = wifiInfo.getNetworkName();
    }
}

package app.vpn;

import net.quaritor.mobicontrol.MobiControlException;

/**
 * Failure of a VPN service call. XmlVpnProfileManager turns it into a FeatureException or a log
 * entry.
 */
public class VpnException extends MobiControlException {

    public VpnException(String message) {
        super(message);
    }

    public VpnException(String message, Throwable cause) {
        super(message, cause);
    }
}

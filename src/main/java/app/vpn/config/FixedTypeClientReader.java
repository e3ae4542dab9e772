/*
 * Ignores the index and the settings and returns a VpnSessionId of the fixed type "F" every time.
 */
package app.vpn.config;

import app.vpn.VpnSessionId;

public class FixedTypeClientReader implements ClientConfigReader {
    public static final String fixedClientType = "F";

    @Override
    public VpnSessionId readClient(int index) {
        return new VpnSessionId(fixedClientType);
    }
}

/*
 * Implements ProtocolConfigReader, ignores the index and returns a VpnProfileBase built from "Y"
 * every time.
 */
package app.vpn.config;

import app.vpn.VpnProfileBase;

public class FixedValueClientReader implements ProtocolConfigReader {
    public static final String fixedValue = "Y";

    @Override
    public VpnProfileBase readProtocol(int index) {
        return new VpnProfileBase(fixedValue);
    }
}

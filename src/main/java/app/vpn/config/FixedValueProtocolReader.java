/*
 * Reads no settings and returns a new VpnProfileBase built from "Z" for every index.
 */
package app.vpn.config;

import app.vpn.VpnProfileBase;

public class FixedValueProtocolReader implements ProtocolConfigReader {
    public static final String fixedValue = "Z";

    @Override
    public VpnProfileBase readProtocol(int index) {
        return new VpnProfileBase(fixedValue);
    }
}

/*
 * Contract for readers that build a VpnProfileBase for a configuration index and may throw
 * ConfigException.
 */
package app.vpn.config;

import app.vpn.VpnProfileBase;

public interface ProtocolConfigReader {
    VpnProfileBase readProtocol(int index) throws ConfigException;
}

/*
 * Contract for readers that build a VpnSessionId from the configuration at an index.
 */
package app.vpn.config;

import app.vpn.VpnSessionId;

public interface ClientConfigReader {
    VpnSessionId readClient(int index);
}

/*
 * Adapts an android DhcpInfo to WifiSecurityIds by returning one of its int address fields from
 * each getter, with no conversion.
 */
package wifi;

import android.net.DhcpInfo;

public class DhcpInfoAdapter implements WifiSecurityIds {

    /**
     * Fields are read on each call, so later changes to this DhcpInfo show through.
     */
    private final DhcpInfo dhcpInfo;

    public DhcpInfoAdapter(DhcpInfo dhcpInfo) {
        this.dhcpInfo = dhcpInfo;
    }

    @Override
    public int getWpaId() {
        return dhcpInfo.gateway;
    }

    @Override
    public int getWepId() {
        return dhcpInfo.dns2;
    }

    @Override
    public int getOpenId() {
        return dhcpInfo.dns1;
    }

    @Override
    public int getEapId() {
        return dhcpInfo.netmask;
    }
}

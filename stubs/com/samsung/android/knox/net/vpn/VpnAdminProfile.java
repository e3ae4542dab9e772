// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.vpn;

import java.util.List;

public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String vpnType;
    public String userName;
    public String userPassword;
    public boolean enablePPTPEncryption;
    public String l2tpSecret;
    public String ipsecPreSharedKey;
    public String ipsecCaCertificate;
    public String ipsecUserCertificate;
    public String ipsecIdentifier;
    public List<String> dnsServers;
    public List<String> searchDomains;
    public List<String> forwardRoutes;
}

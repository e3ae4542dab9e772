// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.util.List;

public class VpnAdminProfile {
    public String profileName;
    public String serverName;
    public String vpnType;
    public String userName;
    public String userPassword;
    public boolean PPTPEncryptionEnable;
    public String L2TPSecret;
    public String IPSecPreSharedKey;
    public String IPSecCaCertificate;
    public String IPSecUserCertificate;
    public String ipsecIdentifier;
    public List<String> dnsServers;
    public List<String> searchDomains;
    public List<String> forwardRoutes;
}

// Stand-in for the agent's enterprise plug-in's VPN profile record (the plug-in is a separate, device-signed app): the
// fields the agent fills, as StandardVpnProvider sets them.
package net.quaritor.mobicontrol.enterprise.vpn;

public class VpnProfileInfo {
    public int vpnType;
    public String profileName;
    public String serverName;
    public String userName;
    public String password;
    public boolean managed;
    public String denyList;
    public String allowList;
    public String exemptList;
    public boolean pptpEncryptionEnabled;
    public String l2tpSecret;
    public String ipsecIdentifier;
    public String ipsecPresharedKey;
    public String caCertificate;
    public String userCertificate;
}

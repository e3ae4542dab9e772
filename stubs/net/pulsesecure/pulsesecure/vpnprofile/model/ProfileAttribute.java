// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class ProfileAttribute {
    private String profileName;
    private String host;
    private String vpnType;
    private boolean isUserAuthEnabled;

    public ProfileAttribute withProfileName(String profileName) {
        this.profileName = profileName;
        return this;
    }

    public ProfileAttribute withHost(String host) {
        this.host = host;
        return this;
    }

    public ProfileAttribute withVpnType(String vpnType) {
        this.vpnType = vpnType;
        return this;
    }

    public ProfileAttribute withIsUserAuthEnabled(boolean isUserAuthEnabled) {
        this.isUserAuthEnabled = isUserAuthEnabled;
        return this;
    }
}

// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class MdmVpnParameters {
    private ProfileAttribute profileAttribute;
    private Ssl ssl;
    private Vendor vendor;

    public MdmVpnParameters withProfileAttribute(ProfileAttribute profileAttribute) {
        this.profileAttribute = profileAttribute;
        return this;
    }

    public MdmVpnParameters withSsl(Ssl ssl) {
        this.ssl = ssl;
        return this;
    }

    public MdmVpnParameters withVendor(Vendor vendor) {
        this.vendor = vendor;
        return this;
    }

    public Ssl getSsl() {
        return ssl;
    }
}

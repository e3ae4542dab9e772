// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class Vendor {
    private String realm;
    private String role;
    private String certAlias;

    public Vendor withRealm(String realm) {
        this.realm = realm;
        return this;
    }

    public Vendor withRole(String role) {
        this.role = role;
        return this;
    }

    public Vendor withCertAlias(String certAlias) {
        this.certAlias = certAlias;
        return this;
    }
}

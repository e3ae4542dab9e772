// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class PulseSecureVpnProfile {
    private MdmVpnParameters mdmVpnParameters;

    public PulseSecureVpnProfile withMdmVpnParameters(MdmVpnParameters mdmVpnParameters) {
        this.mdmVpnParameters = mdmVpnParameters;
        return this;
    }

    public MdmVpnParameters getMdmVpnParameters() {
        return mdmVpnParameters;
    }
}

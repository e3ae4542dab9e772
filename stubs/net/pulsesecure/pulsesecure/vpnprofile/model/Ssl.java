// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class Ssl {
    private Basic basic;

    public Ssl withBasic(Basic basic) {
        this.basic = basic;
        return this;
    }

    public Basic getBasic() {
        return basic;
    }
}

// Stand-in for a part of the VPN profile that Pulse Secure's VPN app reads as JSON, which comes with that app; fields are named after the agent's calls.
package net.pulsesecure.pulsesecure.vpnprofile.model;

public class Basic {
    private String username;
    private String password;

    public Basic withUsername(String username) {
        this.username = username;
        return this;
    }

    public Basic withPassword(String password) {
        this.password = password;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}

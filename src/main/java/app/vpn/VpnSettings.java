/*
 * Mutable holder for one VPN profile's name, server, user name, domain and password, plus a
 * certificate authentication mode fixed at construction.
 */
package app.vpn;

public class VpnSettings {
    private String profileName;
    private String serverName;
    private String userDomain;
    private String userName;
    private String password;

    /**
     * Final and without a setter, so the auth mode cannot change after construction, unlike the
     * other fields.
     */
    private final AuthMode vpnCertAuthMode;

    /**
     * The constructor takes the user name before the domain, the reverse of the field order, so
     * callers must pass them in this order.
     */
    public VpnSettings(String profileName, String serverName, String userName, String userDomain, String password, AuthMode vpnCertAuthMode) {
        this.profileName = profileName;
        this.serverName = serverName;
        this.userName = userName;
        this.userDomain = userDomain;
        this.password = password;
        this.vpnCertAuthMode = vpnCertAuthMode;
    }

    public String getPassword() {
        return password;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getServerName() {
        return serverName;
    }

    public String getUserDomain() {
        return userDomain;
    }

    public String getUserName() {
        return userName;
    }

    public AuthMode getVpnCertAuthMode() {
        return vpnCertAuthMode;
    }

    public void setPassword(final String pPassword) {
        password = pPassword;
    }

    public void setProfileName(final String pProfileName) {
        profileName = pProfileName;
    }

    public void setServerName(final String pServerName) {
        serverName = pServerName;
    }

    public void setUserDomain(final String pUserDomain) {
        userDomain = pUserDomain;
    }

    public void setUserName(final String pUserName) {
        userName = pUserName;
    }

    /**
     * The password is left out, so printing the object does not reveal it. The other fields are
     * quoted, and a null shows as the text null.
     */
    @Override
    public String toString() {
        return "VpnSettings{" +
                "profileName='" + profileName + '\'' +
                ", serverName='" + serverName + '\'' +
                ", userDomain='" + userDomain + '\'' +
                ", userName='" + userName + '\'' +
                ", vpnCertAuthMode='" + vpnCertAuthMode + '\'' +
                '}';
    }

}

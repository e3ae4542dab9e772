/*
 * Immutable holder for an L2TP profile tagged L, with a name, server address, nullable Integer
 * port and secret.
 */
package app.vpn;

import app.util2.StringUtils;

public class L2tpVpnProfile extends VpnProfileBase {
    public static final String TAG = "L";

    private final String profileName;
    private final String serverAddress;
    private final Integer port;
    private final String secret;

    public L2tpVpnProfile(String profileName, String serverAddress, Integer port, String secret) {
        super(TAG);
        this.profileName = profileName;
        this.serverAddress = serverAddress;
        this.port = port;
        this.secret = secret;
    }

    public Integer getPort() {
        return port;
    }

    public String getSecret() {
        return secret;
    }

    public String getServerAddress() {
        return serverAddress;
    }

    public String getProfileName() {
        return profileName;
    }

    /**
     * False whenever StringUtils.isBlank accepts the name; the constructor itself accepts any
     * name, blank ones included.
     */
    public boolean hasProfileName() {
        return !StringUtils.isBlank(profileName);
    }
}

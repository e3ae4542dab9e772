/*
 * Immutable profile identifier carrying an AuthType, realm and role, passed to the base class
 * under the type code held in AUTH_TYPE.
 */
package app.vpn;

public class AuthVpnConfig extends VpnProfileBase {
    public static final String AUTH_TYPE = "J";

    private final AuthType authType;
    private final String realm;
    private final String role;

    /**
     * Values are stored as given with no null checks; PulseSecureVpnProvider.buildProfile reads
     * all three.
     */
    public AuthVpnConfig(AuthType authType, String realm, String role) {
        super(AUTH_TYPE);
        this.authType = authType;
        this.realm = realm;
        this.role = role;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public String getRealm() {
        return realm;
    }

    public String getRole() {
        return role;
    }
}

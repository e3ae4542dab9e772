/*
 * Holds, in final fields, protocol settings for protocol type "F": whether xauth is on, the
 * authentication method, split tunnelling and a route list. The type string goes to the base
 * constructor, and the fields are only read back through getters.
 */
package app.vpn;

import java.util.List;

public class VpnAuthSettings extends VpnProfileBase {
    public static final String PROTOCOL_TYPE = "F";

    private final boolean xauthEnabled;
    private final AuthType authMethod;
    private final boolean splitTunnel;
    private final List<String> routes;

    public VpnAuthSettings(final boolean xauthEnabled, final AuthType authMethod, final boolean splitTunnel, final List<String> routes) {
        super(PROTOCOL_TYPE);
        this.xauthEnabled = xauthEnabled;
        this.authMethod = authMethod;
        this.splitTunnel = splitTunnel;
        // The list reference is stored as given, so later changes the caller makes to that list
        // show through getRoutes.
        this.routes = routes;
    }

    public AuthType getAuthMethod() {
        return authMethod;
    }

    public List<String> getRoutes() {
        return routes;
    }

    public boolean isSplitTunnel() {
        return splitTunnel;
    }

    public boolean isXauthEnabled() {
        return xauthEnabled;
    }
}

package app.vpn;

/**
 * Native VPN type. The two flags say whether user authentication, certificate authentication, or
 * both are used.
 */
public class NativeVpnType extends VpnSessionId {
    public static final String TYPE = "N";

    private final boolean userAuth;
    private final boolean certificateAuth;

    public NativeVpnType(boolean userAuth, boolean certificateAuth) {
        super(TYPE);
        this.userAuth = userAuth;
        this.certificateAuth = certificateAuth;
    }

    public boolean isCertificateAuth() {
        return certificateAuth;
    }

    public boolean isUserAuth() {
        return userAuth;
    }
}

/*
 * Immutable holder of a host and five connection flags, passed to VpnSessionId under the premium
 * type code.
 */
package app.vpn;

public class PremiumVpnConfig extends VpnSessionId {
    public static final String PREMIUM_TYPE = "premium";

    private final boolean enabled;
    private final String host;
    private final boolean allowLocal;
    private final boolean strict;
    private final boolean persistent;
    private final boolean autoStart;

    /**
     * Parameter order differs from field order: persistent and autoStart come before strict, and
     * all four trailing arguments are booleans, so a swap still compiles.
     */
    public PremiumVpnConfig(boolean enabled, String host, boolean allowLocal, boolean persistent, boolean autoStart, boolean strict) {
        super(PREMIUM_TYPE);
        this.enabled = enabled;
        this.host = host;
        this.allowLocal = allowLocal;
        this.persistent = persistent;
        this.autoStart = autoStart;
        this.strict = strict;
    }

    public String getHost() {
        return host;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAllowLocal() {
        return allowLocal;
    }

    public boolean isStrict() {
        return strict;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public boolean isPersistent() {
        return persistent;
    }
}

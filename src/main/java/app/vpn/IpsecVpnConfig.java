/*
 * Immutable value object holding the IPsec settings that IpsecConfigFactory reads from storage,
 * passed to the base class under the type code in PREMIUM_TYPE. The constructor stores each
 * argument unchanged and the getters return them as stored.
 */
package app.vpn;

public class IpsecVpnConfig extends VpnProfileBase {
    /**
     * Same text as PremiumVpnConfig.PREMIUM_TYPE, so both classes hand the same type code to their
     * base constructors.
     */
    public static final String PREMIUM_TYPE = "premium";

    private final AuthMethod authMethod;
    private final String presharedKey;
    /**
     * Stored as read; IpsecConfigFactory supplies 0 when no version is set.
     */
    private final int ikeVersion;
    private final IkeExchangeMode exchangeMode;
    private final IkeIdentityType ikeIdentity;
    private final boolean pfsEnabled;
    private final SuiteBCryptoType suiteBType;
    /**
     * Plain int group number; the factory default is 0 and nothing here checks its range.
     */
    private final int diffieHellmanGroup;
    private final String groupName;
    private final SplitTunnelType splitTunnelType;
    private final boolean mobikeEnabled;

    /**
     * The eleven parameters must be passed in this order; several share a type (two Strings, two
     * ints, two booleans), so swapped arguments still compile.
     */
    public IpsecVpnConfig(AuthMethod authMethod,
                          String presharedKey,
                          int ikeVersion,
                          IkeExchangeMode exchangeMode,
                          IkeIdentityType ikeIdentity,
                          boolean pfsEnabled,
                          SuiteBCryptoType suiteBType,
                          int diffieHellmanGroup,
                          String groupName,
                          SplitTunnelType splitTunnelType,
                          boolean mobikeEnabled) {
        super(PREMIUM_TYPE);
        this.authMethod = authMethod;
        this.presharedKey = presharedKey;
        this.ikeVersion = ikeVersion;
        this.exchangeMode = exchangeMode;
        this.ikeIdentity = ikeIdentity;
        this.pfsEnabled = pfsEnabled;
        this.suiteBType = suiteBType;
        this.diffieHellmanGroup = diffieHellmanGroup;
        this.groupName = groupName;
        this.splitTunnelType = splitTunnelType;
        this.mobikeEnabled = mobikeEnabled;
    }

    public AuthMethod getAuthMethod() {
        return authMethod;
    }

    public int getDiffieHellmanGroup() {
        return diffieHellmanGroup;
    }

    public String getGroupName() {
        return groupName;
    }

    public IkeIdentityType getIkeIdentity() {
        return ikeIdentity;
    }

    public IkeExchangeMode getExchangeMode() {
        return exchangeMode;
    }

    public int getIkeVersion() {
        return ikeVersion;
    }

    public String getPresharedKey() {
        return presharedKey;
    }

    public SplitTunnelType getSplitTunnelType() {
        return splitTunnelType;
    }

    public SuiteBCryptoType getSuiteBType() {
        return suiteBType;
    }

    public boolean isMobikeEnabled() {
        return mobikeEnabled;
    }

    public boolean isPfsEnabled() {
        return pfsEnabled;
    }
}

/*
 * Reads one IPsec profile out of settings storage. Every setting lives in section VPN, and
 * readProtocol combines eleven keys with a group index, builds an IpsecVpnConfig from the values,
 * and falls back to a default for any that is absent.
 */
package app.vpn;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;
import app.vpn.config.ProtocolConfigReader;

public class IpsecConfigFactory implements ProtocolConfigReader {
    private final SettingsStorage settingsStore;

    @Inject
    public IpsecConfigFactory(SettingsStorage settingsStore) {
        this.settingsStore = settingsStore;
    }

    /**
     * Each key is combined with the group number through withIndex in readProtocol, so each group
     * reads its own set of values.
     */
    private static final SettingsKey AUTH_METHOD_KEY = SettingsKey.of("VPN", "AuthMethod");
    private static final SettingsKey PRESHARED_KEY_KEY = SettingsKey.of("VPN", "PresharedKey");
    private static final SettingsKey IKE_VERSION_KEY = SettingsKey.of("VPN", "IkeVersion");
    private static final SettingsKey IKE_EXCHANGE_MODE_KEY = SettingsKey.of("VPN", "IkeExchangeMode");
    private static final SettingsKey IKE_IDENTITY_KEY = SettingsKey.of("VPN", "IkeIdentity");
    private static final SettingsKey PFS_KEY = SettingsKey.of("VPN", "Pfs");
    private static final SettingsKey SUITE_B_TYPE_KEY = SettingsKey.of("VPN", "SuiteBType");
    private static final SettingsKey DIFFIE_HELLMAN_GROUP_KEY = SettingsKey.of("VPN", "DiffieHellmanGroup");
    private static final SettingsKey GROUP_NAME_KEY = SettingsKey.of("VPN", "GroupName");
    private static final SettingsKey SPLIT_TUNNEL_TYPE_KEY = SettingsKey.of("VPN", "SplitTunnelType");
    private static final SettingsKey MOBIKE_ENABLED_KEY = SettingsKey.of("VPN", "MobikeEnabled");

    @Override
    public VpnProfileBase readProtocol(int group) {
        // Arguments follow the IpsecVpnConfig constructor order. Absent integers default to
        // PRESHAREDKEY, 0, MAIN, AUTOMATIC, NONE, 0 and DISABLED, absent strings to empty text and
        // absent booleans to false. Stored integers go through fromInteger; for SuiteBCryptoType
        // and SplitTunnelType an unmatched value such as 9 throws IllegalStateException, so one
        // bad setting fails the whole read.
        return new IpsecVpnConfig(AuthMethod.fromInteger(settingsStore.getValue(AUTH_METHOD_KEY.withIndex(group)).getInteger().or(AuthMethod.PRESHAREDKEY.asInteger())),
                settingsStore.getValue(PRESHARED_KEY_KEY.withIndex(group)).getString().or(""),
                settingsStore.getValue(IKE_VERSION_KEY.withIndex(group)).getInteger().or(0),
                IkeExchangeMode.fromInteger(settingsStore.getValue(IKE_EXCHANGE_MODE_KEY.withIndex(group)).getInteger().or(IkeExchangeMode.MAIN.asInteger())),
                IkeIdentityType.fromInteger(settingsStore.getValue(IKE_IDENTITY_KEY.withIndex(group)).getInteger().or(IkeIdentityType.AUTOMATIC.asInteger())),
                settingsStore.getValue(PFS_KEY.withIndex(group)).getBoolean().or(Boolean.FALSE),
                SuiteBCryptoType.fromInteger(settingsStore.getValue(SUITE_B_TYPE_KEY.withIndex(group)).getInteger().or(SuiteBCryptoType.NONE.asInteger())),
                settingsStore.getValue(DIFFIE_HELLMAN_GROUP_KEY.withIndex(group)).getInteger().or(0),
                settingsStore.getValue(GROUP_NAME_KEY.withIndex(group)).getString().or(""),
                SplitTunnelType.fromInteger(settingsStore.getValue(SPLIT_TUNNEL_TYPE_KEY.withIndex(group)).getInteger().or(SplitTunnelType.DISABLED.asInteger())),
                settingsStore.getValue(MOBIKE_ENABLED_KEY.withIndex(group)).getBoolean().or(Boolean.FALSE));
    }
}

/*
 * Reads the IPSecIdentifier and PSKey settings of a configuration index into an IpsecPskProfile,
 * with an empty string for each missing value. Both keys are assigned in the static block and
 * exposed through static getters and through the holder singleton, which forwards to those
 * getters.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.IpsecPskProfile;
import app.vpn.VpnProfileBase;

public final class IpsecCredentialsReader implements ProtocolConfigReader {
    /**
     * The holder is created before the static block assigns the keys; this works because its
     * getters read the fields at call time instead of copying them.
     */
    public static final IpsecCredentialsHolder holder = new IpsecCredentialsHolder();
    private static final SettingsKey ipsecIdentifierKey;
    private static final SettingsKey pskKey;
    private final SettingsStorage settings;

    @Inject
    public IpsecCredentialsReader(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public static final SettingsKey getIpsecIdentifierKey() {
        return ipsecIdentifierKey;
    }

    public static final SettingsKey getPskKey() {
        return pskKey;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        String ipsecIdentifier = settings.getValue(ipsecIdentifierKey.withIndex(index)).asString().or("");
        String psk = settings.getValue(pskKey.withIndex(index)).asString().or("");
        return new IpsecPskProfile(ipsecIdentifier, psk);
    }

    public final SettingsStorage getSettings() {
        return this.settings;
    }

    static {
        // The literal "VPN" equals VpnSectionConstants.section, so these keys address the same
        // entries that IpsecPskReader reads.
        ipsecIdentifierKey = SettingsKey.forSectionAndKey("VPN", "IPSecIdentifier");
        pskKey = SettingsKey.forSectionAndKey("VPN", "PSKey");
    }

    public static final class IpsecCredentialsHolder {
        public final SettingsKey getIpsecIdentifierKey() {
            return IpsecCredentialsReader.getIpsecIdentifierKey();
        }

        public final SettingsKey getPskKey() {
            return IpsecCredentialsReader.getPskKey();
        }

        private IpsecCredentialsHolder() {
        }

    }
}

/*
 * Reads the IPSecIdentifier and PSKey settings of a configuration index into an IpsecVpnType, with
 * empty strings for missing values. It reads the same entries as IpsecCredentialsReader and
 * differs only in the profile type it returns.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.IpsecVpnType;
import app.vpn.VpnProfileBase;

public class IpsecPskReader implements ProtocolConfigReader {
    static final SettingsKey ipsecIdentifierKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IPSecIdentifier");
    static final SettingsKey pskKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "PSKey");

    private final SettingsStorage settings;

    @Inject
    public IpsecPskReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        String ipsecIdentifier = settings.getValue(ipsecIdentifierKey.withIndex(index)).asString().or("");
        String psk = settings.getValue(pskKey.withIndex(index)).asString().or("");
        return new IpsecVpnType(ipsecIdentifier, psk);
    }
}

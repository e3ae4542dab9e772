/*
 * Reads only the IPSecIdentifier setting of a configuration index, empty when missing, and returns
 * it as an IpsecIdentifierProfile. The key is set in the static block and reached through the
 * static getter or the holder singleton.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.IpsecIdentifierProfile;
import app.vpn.VpnProfileBase;

public final class IpsecIdentifierOnlyReader implements ProtocolConfigReader {
    /**
     * It is created before the static block assigns the key, which works because its getter reads
     * the field only when it is called.
     */
    public static final IpsecIdentifierOnlyHolder holder = new IpsecIdentifierOnlyHolder();
    private static final SettingsKey ipsecIdentifierKey;
    private final SettingsStorage settings;

    @Inject
    public IpsecIdentifierOnlyReader(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public static final SettingsKey getIpsecIdentifierKey() {
        return ipsecIdentifierKey;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        String ipsecIdentifier = settings.getValue(ipsecIdentifierKey.withIndex(index)).asString().or("");
        return new IpsecIdentifierProfile(ipsecIdentifier);
    }

    public final SettingsStorage getSettings() {
        return this.settings;
    }

    static {
        ipsecIdentifierKey = SettingsKey.forSectionAndKey("VPN", "IPSecIdentifier");
    }

    public static final class IpsecIdentifierOnlyHolder {
        public final SettingsKey getIpsecIdentifierKey() {
            return IpsecIdentifierOnlyReader.getIpsecIdentifierKey();
        }

        private IpsecIdentifierOnlyHolder() {
        }
    }
}

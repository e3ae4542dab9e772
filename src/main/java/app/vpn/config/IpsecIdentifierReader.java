/*
 * Reads the IPSecIdentifier setting of a configuration index, empty when missing, into an
 * IpsecIdentifier profile. The key and lookup match IpsecIdentifierOnlyReader; only the type of
 * profile built differs.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.IpsecIdentifier;
import app.vpn.VpnProfileBase;

public final class IpsecIdentifierReader implements ProtocolConfigReader {
    public static final IpsecIdentifierHolder holder = new IpsecIdentifierHolder();
    private static final SettingsKey ipsecIdentifierKey;
    private final SettingsStorage settings;

    @Inject
    public IpsecIdentifierReader(SettingsStorage settingsStorage) {
        this.settings = settingsStorage;
    }

    public static final SettingsKey getIpsecIdentifierKey() {
        return ipsecIdentifierKey;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        String ipsecIdentifier = settings.getValue(ipsecIdentifierKey.withIndex(index)).asString().or("");
        return new IpsecIdentifier(ipsecIdentifier);
    }

    public final SettingsStorage getSettings() {
        return this.settings;
    }

    static {
        // Runs after the holder field is initialized; the holder still sees this value because it
        // reads the key through the getter at call time.
        ipsecIdentifierKey = SettingsKey.forSectionAndKey("VPN", "IPSecIdentifier");
    }

    public static final class IpsecIdentifierHolder {
        public final SettingsKey getIpsecIdentifierKey() {
            return IpsecIdentifierReader.getIpsecIdentifierKey();
        }

        private IpsecIdentifierHolder() {
        }

    }
}

/*
 * Reads the authentication mode, realm and role of the configuration at an index into an
 * AuthVpnConfig. A mode that AuthType reports as UNKNOWN is rejected with a ConfigException
 * quoting the stored number.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.AuthType;
import app.vpn.AuthVpnConfig;
import app.vpn.VpnProfileBase;

public class AuthModeReader implements ProtocolConfigReader {
    static final SettingsKey authModeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "AuthenticationMode");
    static final SettingsKey realmKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Realm");
    static final SettingsKey roleKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Role");

    private final SettingsStorage settings;

    @Inject
    public AuthModeReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) throws ConfigException {
        // An absent mode reads as 0 and is checked exactly like a stored value.
        int authModeInt = settings.getValue(authModeKey.withIndex(index)).asInteger().or(0);
        AuthType authMode = AuthType.valueOf(authModeInt);
        if (AuthType.UNKNOWN == authMode) {
            throw new ConfigException(String.format("unrecognized VPN authentication mode: '%d'", authModeInt));
        }
        // Realm and role default to empty strings, never null.
        String realmString = settings.getValue(realmKey.withIndex(index)).asString().or("");
        String roleString = settings.getValue(roleKey.withIndex(index)).asString().or("");

        return new AuthVpnConfig(authMode, realmString, roleString);
    }
}

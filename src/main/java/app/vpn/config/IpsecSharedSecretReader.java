/*
 * Reads the SharedSecret, PSKey, IdType and IdValue settings of a configuration index into an
 * L2tpVpnProfile.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.L2tpVpnProfile;
import app.vpn.VpnProfileBase;

public class IpsecSharedSecretReader implements ProtocolConfigReader {
    static final SettingsKey sharedSecretKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "SharedSecret");
    static final SettingsKey pskKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "PSKey");
    static final SettingsKey idTypeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IdType");
    static final SettingsKey idValueKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IdValue");

    private final SettingsStorage settings;

    @Inject
    public IpsecSharedSecretReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        String sharedSecret = settings.getValue(sharedSecretKey.withIndex(index)).asString().or("");
        String psk = settings.getValue(pskKey.withIndex(index)).asString().or("");
        // A missing IdType becomes 0, and the number is passed on without any range check.
        Integer idType = settings.getValue(idTypeKey.withIndex(index)).asInteger().or(0);
        // Only IdValue defaults to null instead of an empty string, so L2tpVpnProfile receives
        // null when it is unset while the two secrets arrive as empty strings.
        String idValue = settings.getValue(idValueKey.withIndex(index)).asString().orNull();
        return new L2tpVpnProfile(sharedSecret, psk, idType, idValue);
    }
}

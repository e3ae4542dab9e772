/*
 * Reads the EncryptionLevel flag of the configuration at an index into a PptpCredentials profile.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.PptpCredentials;
import app.vpn.VpnProfileBase;

public class EncryptionLevelReader implements ProtocolConfigReader {
    static final SettingsKey encryptionLevelKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "EncryptionLevel");

    private final SettingsStorage settings;

    @Inject
    public EncryptionLevelReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) {
        // Unlike the other flags read in this package, a missing EncryptionLevel defaults to true.
        Boolean encryptionLevel = settings.getValue(encryptionLevelKey.withIndex(index)).asBoolean().or(true);

        return new PptpCredentials(encryptionLevel);
    }
}

/*
 * Reads the UserCertIssuer, UserCertSn, CaCertIssuer and CaCertSn settings of the configuration at
 * an index into a VpnCredentials. VpnProfileLoader.load calls it last, after the profile, client
 * and protocol have been read. It throws nothing, so missing values here never stop a load.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.VpnCredentials;

public class CertificateReader {
    static final SettingsKey userCertIssuerKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "UserCertIssuer");
    static final SettingsKey userCertSnKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "UserCertSn");
    static final SettingsKey caCertIssuerKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "CaCertIssuer");
    static final SettingsKey caCertSnKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "CaCertSn");

    private static final Logger logger = LoggerFactory.getLogger(CertificateReader.class);

    private final SettingsStorage settings;

    @Inject
    public CertificateReader(SettingsStorage settings) {
        this.settings = settings;
    }

    public VpnCredentials readCertificate(int index) {
        logger.debug("- begin - index: {}", index);
        // The issuers default to empty strings while both Sn values default to null, so users of
        // VpnCredentials must accept null for those two but get strings for the issuers.
        String userCertIssuer = settings.getValue(userCertIssuerKey.withIndex(index)).asString().or("");
        String userCertSn = settings.getValue(userCertSnKey.withIndex(index)).asString().orNull();
        String caCertIssuer = settings.getValue(caCertIssuerKey.withIndex(index)).asString().or("");
        String caCertSn = settings.getValue(caCertSnKey.withIndex(index)).asString().orNull();

        logger.debug("- end");
        return new VpnCredentials(userCertIssuer, userCertSn, caCertIssuer, caCertSn);
    }
}

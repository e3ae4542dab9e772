/*
 * Reads the EapHostSuffix and IsEapValidate settings of a configuration index, logs both at debug
 * level and returns them as an IpsecPskType profile. Missing settings fall back to an empty suffix
 * and false, so this reader never throws even though it declares ConfigException.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.IpsecPskType;
import app.vpn.VpnProfileBase;

public class EapSettingsReader implements ProtocolConfigReader {
    static final SettingsKey eapHostSuffixKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "EapHostSuffix");
    static final SettingsKey eapValidateKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IsEapValidate");

    private static final Logger logger = LoggerFactory.getLogger(EapSettingsReader.class);

    private final SettingsStorage settings;

    @Inject
    public EapSettingsReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) throws ConfigException {
        String eapHostSuffix = settings.getValue(eapHostSuffixKey.withIndex(index)).asString().or("");
        // Boxed, but or(false) means the value is never null.
        Boolean eapValidate = settings.getValue(eapValidateKey.withIndex(index)).asBoolean().or(false);
        logger.debug("eapHostSuffix: {} | eapValidate: {}", eapHostSuffix, eapValidate);

        return new IpsecPskType(eapHostSuffix, eapValidate);
    }
}

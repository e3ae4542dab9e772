/*
 * Reads the core fields of the configuration at an index (name, server address, domain, account,
 * password and certificate auth mode) into a VpnSettings and rejects it when the name or server is
 * empty. Each string defaults to empty except the auth mode, which defaults to the text "Unknown"
 * before AuthMode.fromString converts it. readProfileName looks up only the name and skips
 * validation, so it returns an empty string where readProfile would throw.
 */
package app.vpn.config;

import com.google.inject.Inject;

import app.util2.StringUtils;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.vpn.AuthMode;
import app.vpn.VpnSettings;

public class ProfileReader {
    private static final Logger logger = LoggerFactory.getLogger(ProfileReader.class);
    static final SettingsKey nameKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Name");
    static final SettingsKey serverAddressKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "ServerAddress");
    static final SettingsKey domainKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Domain");
    static final SettingsKey accountKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Account");
    static final SettingsKey passwordKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Password");
    static final SettingsKey certAuthModeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "CertAuthMode");

    private final SettingsStorage settings;

    @Inject
    ProfileReader(SettingsStorage settings) {
        this.settings = settings;
    }

    /**
     * The name is checked first, so a profile missing both name and server reports only the name;
     * null and empty are treated alike.
     */
    private static void validateBase(VpnSettings settings) throws ConfigException {
        logger.debug("- begin");
        if (StringUtils.isNullOrEmpty(settings.getProfileName())) {
            logger.warn("[validateBase] - profile is missing");
            throw new ConfigException("Profile name can't be empty");
        }
        if (StringUtils.isNullOrEmpty(settings.getServerName())) {
            logger.warn("[validateBase] - server name is missing");
            throw new ConfigException("Server name can't be empty");
        }
        logger.debug("[validateBase] - end");
    }

    public VpnSettings readProfile(int index) throws ConfigException {
        logger.debug("- begin - index: {}", index);
        String profileName = settings.getValue(nameKey.withIndex(index)).asString().or("");
        String serverName = settings.getValue(serverAddressKey.withIndex(index)).asString().or("");
        String domain = settings.getValue(domainKey.withIndex(index)).asString().or("");
        String username = settings.getValue(accountKey.withIndex(index)).asString().or("");
        String password = settings.getValue(passwordKey.withIndex(index)).asString().or("");
        String certAuthMode = settings.getValue(certAuthModeKey.withIndex(index)).asString().or("Unknown");
        // Argument order differs from the reads above: username comes before domain in this call.
        VpnSettings result = new VpnSettings(profileName, serverName, username, domain, password, AuthMode.fromString(certAuthMode));
        // Validation runs on the built object, so an empty name or server fails only after all six
        // settings have been read.
        validateBase(result);
        logger.debug("- end - vpnSettings: {}", result);
        return result;
    }

    public String readProfileName(int index) {
        return settings.getValue(nameKey.withIndex(index)).asString().or("");
    }

}

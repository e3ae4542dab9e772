/*
 * Builds a VpnAuthSettings for the configuration at an index from its authentication mode, a FIPS
 * flag and, for per-app profiles, a disallow flag and a list of application names. The mode is
 * checked first, so an unrecognized mode ends the read with ConfigException before any other
 * setting is looked up. Application names are not stored under the profile index but in a separate
 * run of Application entries, found by a start index and a count.
 */
package app.vpn.config;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

import app.settings.SettingsKey;
import app.settings.SettingsStorage;

import app.vpn.AuthType;
import app.vpn.VpnAuthSettings;
import app.vpn.VpnProfileBase;

public class AuthAndAppsReader implements ProtocolConfigReader {
    static final SettingsKey fipsModeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "FIPSModeEnabled");
    static final SettingsKey perAppKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "IsPerApp");
    static final SettingsKey disallowApplicationsKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "DisallowApplications");
    static final SettingsKey authModeKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "AuthenticationMode");
    static final SettingsKey applicationStartIndexKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "ApplicationStartIndex");
    static final SettingsKey applicationCountKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "ApplicationCount");
    static final SettingsKey applicationKey = SettingsKey.forSectionAndKey(VpnSectionConstants.section, "Application");

    private final SettingsStorage settings;

    @Inject
    public AuthAndAppsReader(SettingsStorage settings) {
        this.settings = settings;
    }

    @Override
    public VpnProfileBase readProtocol(int index) throws ConfigException {
        // A missing mode reads as 0 and then goes through AuthType.valueOf and the UNKNOWN check
        // like any stored value.
        int authModeInt = settings.getValue(authModeKey.withIndex(index)).asInteger().or(0);
        AuthType authMode = AuthType.valueOf(authModeInt);
        if (authMode == AuthType.UNKNOWN) {
            throw new ConfigException("Unrecognized VPN authentication mode: " + authModeInt);
        }

        boolean fipsMode = settings.getValue(fipsModeKey.withIndex(index)).asBoolean().or(Boolean.FALSE);
        boolean isPerApp = settings.getValue(perAppKey.withIndex(index)).asBoolean().or(Boolean.FALSE);
        // These defaults stay false and empty when the profile is not per-app, so such profiles
        // never read the disallow, start index, count or Application keys.
        boolean disallowApplications = false;
        List<String> applications = new ArrayList<>();
        if (isPerApp) {
            disallowApplications = settings.getValue(disallowApplicationsKey.withIndex(index)).asBoolean().or(Boolean.FALSE);
            // A missing start index reads as -1, which the loop condition treats as no
            // applications even when a count is set.
            int startIndex = settings.getValue(applicationStartIndexKey.withIndex(index)).asInteger().or(-1);
            int applicationCount = settings.getValue(applicationCountKey.withIndex(index)).asInteger().or(0);
            // Applications are stored under consecutive indices starting at startIndex
            for (int i = 0; i < applicationCount && startIndex >= 0; i++) {
                // Example: start index 5 and count 3 read Application entries 5, 6 and 7; the
                // profile index plays no part in these keys.
                String app = settings.getValue(applicationKey.withIndex(startIndex + i)).asString().orNull();
                // Entries with no string value are skipped rather than stored as null, so the list
                // can be shorter than the count.
                if (app != null) {
                    applications.add(app);
                }
            }
        }

        return new VpnAuthSettings(fipsMode, authMode, disallowApplications, applications);
    }
}

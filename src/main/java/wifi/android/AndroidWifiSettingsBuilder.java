package wifi.android;

import net.quaritor.mobicontrol.common.configuration.wifi.AndroidWifiSettings;

import wifi.NetworkSettingsBuilder;

/**
 * The Wi-Fi settings builder for the platform's own Wi-Fi manager: the settings of a profile read
 * from enrolment parameters, built with the base builder's rules.
 */
public class AndroidWifiSettingsBuilder extends NetworkSettingsBuilder {
    /** The base builder's settings (same checks, same values in the same places) as the platform's own settings, which the access-point screen applies. */
    @Override
    public AndroidWifiSettings build() {
        if (isValidateOnBuild()) {
            validate();
        }
        return new AndroidWifiSettings(getSsid(), getDisplayName(), getWifiSecurity(), getUsername(), getPassword(), getCaCertIssuer(), getCaCertSerial(), getProxyMode(), getProxyHost(), getProxyPort(), getProxyPacUrl(), getProxyExcludeList(), isOpportunisticKeyCaching(), getAutoConnect(), getPhase2Auth(), getEapMethod(), getUserCertIssuer(), getUserCertSerial(), getAnonIdentity(), getDomainSuffixMatch(), getDisableMacRandomization(), getPriority(), getProfileAssignmentTime(), getSecondaryCaCerts());
    }
}

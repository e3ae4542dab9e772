package wifi.android;

import wifi.NetworkSettingsBuilder;

/**
 * The Wi-Fi settings builder for the platform's own Wi-Fi manager: the settings of a profile read
 * from enrolment parameters, built with the base builder's rules.
 */
public class AndroidWifiSettingsBuilder extends NetworkSettingsBuilder {
}

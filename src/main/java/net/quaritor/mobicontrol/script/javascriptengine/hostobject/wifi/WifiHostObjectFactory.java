package net.quaritor.mobicontrol.script.javascriptengine.hostobject.wifi;

import com.google.inject.Inject;

import kotlin.text.StringsKt;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.DynamicHostObjectFactory;

import wifi.WifiSettings2;
import wifi.WifiNetworkInfo;
import wifi.CertificateMetadataFactory;

// * Factory that creates instances of host objects injectable to javascript evaluator.
public final class WifiHostObjectFactory extends DynamicHostObjectFactory {

    private final CertificateMetadataFactory certificateFactory;

    // * Creates a new WifiHostObjectFactory instance.
    @Inject
    public WifiHostObjectFactory(final CertificateMetadataFactory certificateFactory) {
        this.certificateFactory = certificateFactory;
    }

    /**
     * Creates an AccessPointClassHostObject instance.
     *
     * @param wifiSettings2   wifi settings
     * @param wifiNetworkId the wifi network ID
     * @return AccessPointClassHostObject instance
     */
    public AccessPointClassHostObject createAccessPointClassHostObject(
            final WifiSettings2 wifiSettings2,
            final int wifiNetworkId) {

        final AccessPointClassHostObject accessPointClassHostObject = new AccessPointClassHostObject(wifiSettings2, wifiNetworkId, certificateFactory);
        // Every created object goes through initJavaScriptApi before it is handed out, so scripts
        // see its functions and properties.
        initJavaScriptApi(accessPointClassHostObject);
        return accessPointClassHostObject;
    }

    // * Creates a WifiConfigurationInterface instance.
    // * @param ssid the SSID of the configuration
    // * @return WifiConfigurationHostObject instance
    // * @throws HostObjectInitializationException in case of invalid SSID
    public WifiConfigurationHostObject createWifiConfiguration(
            final String ssid) {

        // An invalid SSID is logged and turned into a script error, so a config object is never
        // created for it.
        if (!isValidSsidName(ssid)) {
            WifiHostObjectFactoryKt.LOGGER.error("Invalid SSID: {}", ssid);
            throwMobiControlError("Invalid SSID.");
        }

        final WifiConfigurationHostObject wifiConfigurationHostObject = new WifiConfigurationHostObject(ssid);
        initJavaScriptApi(wifiConfigurationHostObject);
        return wifiConfigurationHostObject;
    }

    // * Analyzes the candidate SSID name to see whether it is valid or not.
    // * @param name the SSID name to analyze
    // * @return true when SSID is safe to use or otherwise false
    public boolean isValidSsidName(
            final String name) {
        // Length must be 2 to 32 characters inclusive; null, "a" and 33-character names are
        // rejected.
        if (name == null || name.length() < 2 || name.length() > 32) {
            return false;
        }

        for (final char ch : name.toCharArray()) {
            // Only printable ASCII from space to tilde is allowed, minus the characters ? " $ [ \
            // ] +; for example "my+net" is rejected.
            if (ch < ' ' || ch > '~' || "?\"$[\\]+".contains(String.valueOf(ch))) {
                return false;
            }
        }

        // A name may not start with space, '!', '#' or ';', so "#home" fails while "home#" passes
        // this check.
        return (" !#;".contains(String.valueOf(name.charAt(0))) || StringsKt.endsWith(name, " ", false)) ? false : true;
    }

    // * Creates an AccessPointClassHostObject instance.
    // * @param wifiConfigurationHolder wifi configuration
    // * @param wifiNetworkId the wifi network ID
    // * @return AccessPointClassHostObject instance
    public AccessPointClassHostObject createAccessPointClassHostObject(final WifiNetworkInfo wifiConfigurationHolder ,final int wifiNetworkId) {

        // The SSID handed to the access point is the profile SSID after StringsKt.removeSurrounding with a double
        // quote.
        final String ssid = StringsKt.removeSurrounding(wifiConfigurationHolder.getSsid(), "\"");
        final AccessPointClassHostObject accessPointClassHostObject = new AccessPointClassHostObject(ssid, wifiNetworkId, certificateFactory);
        initJavaScriptApi(accessPointClassHostObject);
        return accessPointClassHostObject;
    }
}

/*
 * Static helper that turns the security mode of a WifiSettings2 into a text label.
 */
package wifi;

import com.google.common.base.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecurityTypeNames {
    private static final Logger logger = LoggerFactory.getLogger(SecurityTypeNames.class);

    private SecurityTypeNames() {
        throw new UnsupportedOperationException("private constructor");
    }

    /**
     * WEP gives "WEP", WPA gives "PSK", and EAP gives "EAP-" plus the EAP method name, using the
     * TLS mode's toString when no method is set. Any other mode returns its enum name and logs a
     * warning; a null mode throws NullPointerException at the switch.
     */
    public static String getSecurityType(WifiSettings2 wifiSettings) {
        switch (wifiSettings.getWifiSecurity()) {
            case WEP:
                return "WEP";
            case WPA:
                return "PSK";
            case EAP:
                String method = Optional.fromNullable(wifiSettings.getEapMethod()).isPresent() ? wifiSettings.getEapMethod().name() : WifiSecurityMode.TLS.toString();
                return wifiSettings.getWifiSecurity().name() + '-' + method;
            default:
                String name = wifiSettings.getWifiSecurity().name();
                logger.warn("Used default security type '{}'.", name);
                return name;
        }
    }
}

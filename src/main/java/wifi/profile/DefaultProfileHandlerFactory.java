/*
 * Turns a queue of string parameters into a Wi-Fi profile builder. It polls the SSID and a numeric
 * security code, sets the matching security on an Android settings builder, reads a password for
 * WEP and WPA, and returns the builder class for that type. The same queue is passed on, so the
 * builder continues reading where this factory stopped.
 */
package wifi.profile;

import com.google.inject.Singleton;

import java.util.Queue;

import app.enrollment5.QueueUtils;
import app.events2.EnrollmentEnvironment;
import wifi.NetworkSettingsBuilder;
import wifi.WifiSecurityType;
import wifi.android.AndroidWifiSettingsBuilder;

@Singleton
public class DefaultProfileHandlerFactory implements ProfileHandlerFactory {

    @Override
    public ProfileBuilder createBuilder(EnrollmentEnvironment prompter, Queue<String> params) {
        final NetworkSettingsBuilder config = new AndroidWifiSettingsBuilder();
        config.withSsid(params.poll());

        // When parseIntOrDefault cannot read the code it falls back to NONE's code 0, and an
        // unknown number such as 9 also maps to NONE through SecurityType.from.
        final SecurityType securityType = SecurityType.from(QueueUtils.parseIntOrDefault(params.poll(),
                SecurityType.NONE.getCode()));

        switch (securityType) {
            case NONE:
                config.withWifiSecurity(WifiSecurityType.NONE);
                return new OpenProfileBuilder(config, params);
            case WEP:
                config.withPassword(params.poll());
                config.withWifiSecurity(WifiSecurityType.WEP);
                return new WepProfileBuilder(config, params);
            // Both PSK codes, 2 and 3, get the same WPA security and the same builder.
            case WPA_PSK:
            case WPA2_PSK:
                config.withPassword(params.poll());
                config.withWifiSecurity(WifiSecurityType.WPA);
                return new WpaProfileBuilder(config, params);
            case EAP:
                config.withWifiSecurity(WifiSecurityType.EAP);
                return new EapProfileBuilder(config, prompter, params);
        }
        config.withWifiSecurity(WifiSecurityType.NONE);
        return new OpenProfileBuilder(config, params);
    }
}

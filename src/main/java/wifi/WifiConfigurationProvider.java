/*
 * Supplies one Android WifiConfiguration on request, taking no arguments.
 */
package wifi;

import android.net.wifi.WifiConfiguration;

public interface WifiConfigurationProvider {
    WifiConfiguration getConfiguration();
}

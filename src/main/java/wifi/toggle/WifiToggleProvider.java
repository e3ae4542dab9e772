/*
 * Supplies toggle names taken from the device's configured Wi-Fi networks.
 */
package wifi.toggle;

import java.util.Set;

public interface WifiToggleProvider {
    Set<String> getWifiToggles();
}

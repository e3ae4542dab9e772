/*
 * Reads toggle names from the SSIDs of configured Wi-Fi networks through the system WifiManager.
 */
package wifi.toggle;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.inject.Inject;

import app.util2.StringUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WifiToggleReader implements WifiToggleProvider {

    private final static String TOGGLE_PREFIX = "toggle";
    private static final int TOGGLE_ENTRY_PARTS = 2;
    private final WifiManager wifiManager;

    @Inject
    public WifiToggleReader(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    // Strips the surrounding quotes of the SSID and accepts names of the form "toggle <name>".
    private static void addToggleName(String toggleName, Collection<String> toggles) {
        // Splits on a single space. "\"toggle beta\"" yields ["toggle", "beta"] and adds beta,
        // while "\"toggle a b\"" gives three parts and is skipped, as is a name with a double
        // space.
        String[] parts = toggleName.substring(1, toggleName.length() - 1).split(" ");
        if (parts.length == TOGGLE_ENTRY_PARTS && TOGGLE_PREFIX.equals(parts[0])) {
            toggles.add(parts[1]);
        }
    }

    @Override
    public Set<String> getWifiToggles() {
        Set<String> toggles = new HashSet<>();

        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // getConfiguredNetworks can return null, which yields an empty set.
        if (networks != null) {
            for (WifiConfiguration configuredNetwork : networks) {
                String ssid = configuredNetwork.SSID;
                if (!StringUtils.isEmpty(ssid)) {
                    addToggleName(ssid, toggles);
                }
            }
        }
        return toggles;
    }

}

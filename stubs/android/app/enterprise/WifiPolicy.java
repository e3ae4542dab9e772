// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Networks set here are kept by SSID; proxy settings are accepted for a known network and not kept. */
public class WifiPolicy {

    private final Map<String, WifiAdminProfile> profiles = new ConcurrentHashMap<>();

    public boolean setWifiProfile(WifiAdminProfile profile) {
        if (profile == null || profile.ssid == null) {
            return false;
        }
        profiles.put(profile.ssid, profile);
        return true;
    }

    public boolean removeNetworkConfiguration(String ssid) {
        return profiles.remove(ssid) != null;
    }

    public List<String> getNetworkSSIDList() {
        return new ArrayList<>(profiles.keySet());
    }

    public boolean setNetworkProxyEnabled(String ssid, boolean enable) {
        return profiles.containsKey(ssid);
    }

    public boolean setNetworkProxyHostName(String ssid, String hostName) {
        return profiles.containsKey(ssid);
    }

    public boolean setNetworkProxyPort(String ssid, int port) {
        return profiles.containsKey(ssid);
    }

    public boolean addUrlForNetworkProxyBypass(String ssid, String url) {
        return profiles.containsKey(ssid);
    }

    public boolean clearUrlsFromNetworkProxyBypassList(String ssid) {
        return profiles.containsKey(ssid);
    }
}

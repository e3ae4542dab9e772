// Stand-in for the enterprise plug-in's VPN profile store (the plug-in, a separate device-signed app, keeps the
// device's VPN profiles): profiles are kept in memory by name.
package app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.mobicontrol.enterprise.vpn.VpnProfileInfo;

public class AccountProvider {
    private final Map<String, VpnProfileInfo> profiles = new LinkedHashMap<>();

    public AccountProvider(Context context) {
    }

    public synchronized List<VpnProfileInfo> getProfiles() {
        return new ArrayList<>(profiles.values());
    }

    public synchronized boolean setProfile(VpnProfileInfo info) {
        profiles.put(info.profileName, info);
        return true;
    }

    public synchronized boolean deleteProfile(String profileName) {
        return profiles.remove(profileName) != null;
    }
}

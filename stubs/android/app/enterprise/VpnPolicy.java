// Stand-in for the Samsung SAFE SDK (android.app.enterprise), which no registry serves: a device without the vendor's service; what is set here is kept in memory and read back.
package android.app.enterprise;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Profiles created here are kept by name. */
public class VpnPolicy {

    private final Map<String, VpnAdminProfile> profiles = new ConcurrentHashMap<>();

    public boolean createProfile(VpnAdminProfile profile) {
        if (profile == null || profile.profileName == null) {
            return false;
        }
        profiles.put(profile.profileName, profile);
        return true;
    }
}

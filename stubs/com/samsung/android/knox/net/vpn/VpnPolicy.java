// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.vpn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Profiles created here are kept by name, and every one of them is an administrator's profile. */
public class VpnPolicy {

    private final Map<String, VpnAdminProfile> profiles = new ConcurrentHashMap<>();
    private volatile String alwaysOnProfile;

    public boolean createProfile(VpnAdminProfile profile) {
        if (profile == null || profile.profileName == null) {
            return false;
        }
        profiles.put(profile.profileName, profile);
        return true;
    }

    public void deleteProfile(String profileName) {
        profiles.remove(profileName);
    }

    /** A profile's id is its name; null when there is no such profile. */
    public String getId(String profileName) {
        return profiles.containsKey(profileName) ? profileName : null;
    }

    public String getType(String profileName) {
        VpnAdminProfile profile = profiles.get(profileName);
        return profile == null ? null : profile.vpnType;
    }

    public String[] getVpnList() {
        return profiles.keySet().toArray(new String[0]);
    }

    public boolean isAdminProfile(String profileName) {
        return profiles.containsKey(profileName);
    }

    public boolean setAlwaysOnProfile(String profileName) {
        if (!profiles.containsKey(profileName)) {
            return false;
        }
        alwaysOnProfile = profileName;
        return true;
    }

    public boolean setServerName(String profileName, String serverName) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.serverName = serverName;
        }
        return profile != null;
    }

    public boolean setUserName(String profileName, String userName) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.userName = userName;
        }
        return profile != null;
    }

    public boolean setDnsDomains(String profileName, List<String> domains) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.searchDomains = domains;
        }
        return profile != null;
    }

    public boolean setDnsServers(String profileName, List<String> servers) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.dnsServers = servers;
        }
        return profile != null;
    }

    public boolean setForwardRoutes(String profileName, List<String> routes) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.forwardRoutes = routes;
        }
        return profile != null;
    }

    public boolean setIPSecCaCertificate(String profileName, String certificateAlias) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.ipsecCaCertificate = certificateAlias;
        }
        return profile != null;
    }

    public boolean setIPSecUserCertificate(String profileName, String certificateAlias) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.ipsecUserCertificate = certificateAlias;
        }
        return profile != null;
    }

    public boolean setL2TPSecret(String profileName, boolean enable, String secret) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.l2tpSecret = enable ? secret : null;
        }
        return profile != null;
    }

    public boolean setPPTPEncryptionEnabled(String profileName, boolean enable) {
        VpnAdminProfile profile = profiles.get(profileName);
        if (profile != null) {
            profile.enablePPTPEncryption = enable;
        }
        return profile != null;
    }
}

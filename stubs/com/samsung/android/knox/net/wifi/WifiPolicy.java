// Stand-in for the Samsung Knox SDK, which no registry serves: a device without the Knox service; what is set here is kept in memory and read back.
package com.samsung.android.knox.net.wifi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Networks set here are kept by SSID. SSID lists start empty and the SSID restriction off; user
 * changes, user profiles, open hotspots and hotspot changes start allowed; no minimum security.
 */
public class WifiPolicy {

    private final Map<String, WifiAdminProfile> profiles = new ConcurrentHashMap<>();
    private final Set<String> blackList = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Set<String> whiteList = Collections.synchronizedSet(new LinkedHashSet<>());
    private volatile boolean ssidRestrictionActive;
    private volatile boolean allowUserPolicyChanges = true;
    private volatile boolean allowUserProfiles = true;
    private volatile boolean openWifiApAllowed = true;
    private volatile boolean wifiApSettingUserModificationAllowed = true;
    private volatile boolean promptCredentialsEnabled = true;
    private volatile int minimumRequiredSecurity;

    public boolean setWifiProfile(WifiAdminProfile profile) {
        if (profile == null || profile.ssid == null) {
            return false;
        }
        profiles.put(profile.ssid, profile);
        return true;
    }

    public WifiAdminProfile getWifiProfile(String ssid) {
        return profiles.get(ssid);
    }

    public boolean removeNetworkConfiguration(String ssid) {
        return profiles.remove(ssid) != null;
    }

    /** The hotspot's SSID, security type name and password, as last set (read back by tests). */
    private volatile String[] wifiApSetting;

    public boolean setWifiApSetting(String ssid, String security, String password) {
        wifiApSetting = new String[] {ssid, security, password};
        return true;
    }

    public String[] getWifiApSetting() {
        return wifiApSetting;
    }

    public boolean activateWifiSsidRestriction(boolean activate) {
        ssidRestrictionActive = activate;
        return true;
    }

    public boolean isWifiSsidRestrictionActive() {
        return ssidRestrictionActive;
    }

    public boolean addWifiSsidsToBlackList(List<String> ssids) {
        blackList.addAll(ssids);
        return true;
    }

    public boolean clearWifiSsidsFromBlackList() {
        blackList.clear();
        return true;
    }

    public List<WifiControlInfo> getWifiSsidsFromBlackLists() {
        return controlInfo(blackList);
    }

    public boolean addWifiSsidsToWhiteList(List<String> ssids) {
        whiteList.addAll(ssids);
        return true;
    }

    public boolean clearWifiSsidsFromWhiteList() {
        whiteList.clear();
        return true;
    }

    public List<WifiControlInfo> getWifiSsidsFromWhiteLists() {
        return controlInfo(whiteList);
    }

    /** One entry for this administrator, or none when the list is empty. */
    private static List<WifiControlInfo> controlInfo(Set<String> ssids) {
        List<WifiControlInfo> result = new ArrayList<>();
        synchronized (ssids) {
            if (!ssids.isEmpty()) {
                WifiControlInfo info = new WifiControlInfo();
                info.entries = new ArrayList<>(ssids);
                result.add(info);
            }
        }
        return result;
    }

    public boolean setAllowUserPolicyChanges(boolean allow) {
        allowUserPolicyChanges = allow;
        return true;
    }

    public boolean getAllowUserPolicyChanges() {
        return allowUserPolicyChanges;
    }

    public boolean setAllowUserProfiles(boolean allow) {
        allowUserProfiles = allow;
        return true;
    }

    public boolean getAllowUserProfiles(boolean showMessage) {
        return allowUserProfiles;
    }

    public boolean allowOpenWifiAp(boolean allow) {
        openWifiApAllowed = allow;
        return true;
    }

    public boolean isOpenWifiApAllowed() {
        return openWifiApAllowed;
    }

    public boolean allowWifiApSettingUserModification(boolean allow) {
        wifiApSettingUserModificationAllowed = allow;
        return true;
    }

    public boolean isWifiApSettingUserModificationAllowed() {
        return wifiApSettingUserModificationAllowed;
    }

    public boolean setPromptCredentialsEnabled(boolean enable) {
        promptCredentialsEnabled = enable;
        return true;
    }

    public boolean getPromptCredentialsEnabled() {
        return promptCredentialsEnabled;
    }

    public boolean setMinimumRequiredSecurity(int level) {
        minimumRequiredSecurity = level;
        return true;
    }

    public int getMinimumRequiredSecurity() {
        return minimumRequiredSecurity;
    }
}

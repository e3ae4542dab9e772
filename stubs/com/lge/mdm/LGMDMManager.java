// Stand-in for LG's MDM SDK manager, which only LG devices carry: policies, app states, Wi-Fi networks and mail accounts are kept in memory; installs, wipes and certificates fail (no LG MDM service).
package com.lge.mdm;

import android.content.ComponentName;

import com.lge.mdm.config.LGMDMApplicationState;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;
import com.lge.mdm.config.LGMDMPOPIMAPConfig;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGMDMManager {

    public enum KeyType {
        HOME
    }

    public enum ApplicationType {
        VOICEDIALER
    }

    /** Returned for a Wi-Fi network this stand-in does not hold. */
    private static final int NO_NETWORK = -1;
    /** Returned by installCertificate; success would be 1. */
    private static final int CERTIFICATE_NOT_INSTALLED = 0;

    private static final LGMDMManager INSTANCE = new LGMDMManager();

    private final Map<String, Boolean> allowed = new HashMap<>();
    private final Map<String, Integer> levels = new HashMap<>();
    private final Map<Integer, LGMDMWifiConfiguration> networks = new HashMap<>();
    private final Map<String, LGMDMEXCHANGEConfig> exchangeConfigs = new HashMap<>();
    private final Map<String, LGMDMPOPIMAPConfig> mailConfigs = new HashMap<>();
    private List<LGMDMApplicationState> applicationStates = new ArrayList<>();
    private List<String> microphoneWhitelist = new ArrayList<>();
    private int nextNetworkId;

    private LGMDMManager() {
    }

    public static LGMDMManager getInstance() {
        return INSTANCE;
    }

    /** Unknown: no LG MDM service reports a version here. */
    public String getMDMVersion() {
        return null;
    }

    private synchronized boolean isAllowed(String policy, boolean unchanged) {
        Boolean value = allowed.get(policy);
        return value == null ? unchanged : value;
    }

    private synchronized void setAllowed(String policy, boolean value) {
        allowed.put(policy, value);
    }

    private synchronized int getLevel(String policy, int unchanged) {
        Integer value = levels.get(policy);
        return value == null ? unchanged : value;
    }

    private synchronized void setLevel(String policy, int value) {
        levels.put(policy, value);
    }

    private static SecurityException noService() {
        return new SecurityException("No LG MDM service on this device");
    }

    /** Whether the user may remove the given package's device admin; removable until changed. */
    public boolean getAllowRemoveDeviceAdmin(ComponentName admin, String packageName) {
        return isAllowed("removeDeviceAdmin:" + packageName, true);
    }

    public void setAllowRemoveDeviceAdmin(ComponentName admin, boolean allow) {
        setAllowed("removeDeviceAdmin:" + admin.getPackageName(), allow);
    }

    public boolean getAllowBluetoothTethering(ComponentName admin) {
        return isAllowed("bluetoothTethering", true);
    }

    public void setAllowBluetoothTethering(ComponentName admin, boolean allow) {
        setAllowed("bluetoothTethering", allow);
    }

    public void setAllowBrowser(ComponentName admin, boolean allow) {
        setAllowed("browser", allow);
    }

    public boolean getAllowExternalMemorySlot(ComponentName admin) {
        return isAllowed("externalMemorySlot", true);
    }

    public void setAllowExternalMemorySlot(ComponentName admin, boolean allow) {
        setAllowed("externalMemorySlot", allow);
    }

    public boolean getAllowHotspot(ComponentName admin) {
        return isAllowed("hotspot", true);
    }

    public void setAllowHotspot(ComponentName admin, boolean allow) {
        setAllowed("hotspot", allow);
    }

    public boolean getAllowMicrophone(ComponentName admin) {
        return isAllowed("microphone", true);
    }

    public void setAllowMicrophone(ComponentName admin, boolean allow) {
        setAllowed("microphone", allow);
    }

    public synchronized void setMicrophoneWhitelist(ComponentName admin, boolean enable, List<String> packageNames) {
        microphoneWhitelist = enable ? new ArrayList<>(packageNames) : new ArrayList<String>();
    }

    public boolean getAllowMockLocation(ComponentName admin) {
        return isAllowed("mockLocation", true);
    }

    public void setAllowMockLocation(ComponentName admin, boolean allow) {
        setAllowed("mockLocation", allow);
    }

    public boolean getAllowMultiUser(ComponentName admin) {
        return isAllowed("multiUser", true);
    }

    public void setAllowMultiUser(ComponentName admin, boolean allow) {
        setAllowed("multiUser", allow);
    }

    public boolean getAllowOSUpdate(ComponentName admin) {
        return isAllowed("osUpdate", true);
    }

    public void setAllowOSUpdate(ComponentName admin, boolean allow) {
        setAllowed("osUpdate", allow);
    }

    public boolean getAllowScreenCapture(ComponentName admin) {
        return isAllowed("screenCapture", true);
    }

    public void setAllowScreenCapture(ComponentName admin, boolean allow) {
        setAllowed("screenCapture", allow);
    }

    public boolean getAllowSendingSms(ComponentName admin) {
        return isAllowed("sendingSms", true);
    }

    public void setAllowSendingSms(ComponentName admin, boolean allow) {
        setAllowed("sendingSms", allow);
    }

    public void setAllowStatusBarExpansion(ComponentName admin, boolean allow) {
        setAllowed("statusBarExpansion", allow);
    }

    public boolean getAllowTethering(ComponentName admin) {
        return isAllowed("tethering", true);
    }

    public void setAllowTethering(ComponentName admin, boolean allow) {
        setAllowed("tethering", allow);
    }

    public boolean getAllowUSBDebugging(ComponentName admin) {
        return isAllowed("usbDebugging", true);
    }

    public void setAllowUSBDebugging(ComponentName admin, boolean allow) {
        setAllowed("usbDebugging", allow);
    }

    public boolean getAllowUSBMtp(ComponentName admin) {
        return isAllowed("usbMtp", true);
    }

    public void setAllowUSBMtp(ComponentName admin, boolean allow) {
        setAllowed("usbMtp", allow);
    }

    public boolean getAllowUSBTethering(ComponentName admin) {
        return isAllowed("usbTethering", true);
    }

    public void setAllowUSBTethering(ComponentName admin, boolean allow) {
        setAllowed("usbTethering", allow);
    }

    public boolean getAllowUnknownSourceInstallation(ComponentName admin) {
        return isAllowed("unknownSourceInstallation", true);
    }

    public void setAllowUnknownSourceInstallation(ComponentName admin, boolean allow) {
        setAllowed("unknownSourceInstallation", allow);
    }

    public boolean getAllowWifi(ComponentName admin) {
        return isAllowed("wifi", true);
    }

    public void setAllowWifi(ComponentName admin, boolean allow) {
        setAllowed("wifi", allow);
    }

    public boolean getAllowWipeData(ComponentName admin) {
        return isAllowed("wipeData", true);
    }

    public void setAllowWipeData(ComponentName admin, boolean allow) {
        setAllowed("wipeData", allow);
    }

    public void setAllowIXNERIOEmail(ComponentName admin, boolean allow) {
        setAllowed("ixnerioEmail", allow);
    }

    public boolean getAllowSpecificKey(ComponentName admin, KeyType key) {
        return isAllowed("key." + key, true);
    }

    public void setAllowSpecificKey(ComponentName admin, KeyType key, boolean allow) {
        setAllowed("key." + key, allow);
    }

    public boolean getAllowSpecificApplication(ComponentName admin, ApplicationType application) {
        return isAllowed("application." + application, true);
    }

    public void setAllowSpecificApplication(ComponentName admin, ApplicationType application, boolean allow) {
        setAllowed("application." + application, allow);
    }

    public boolean getEnforceGPSLocationEnabled(ComponentName admin) {
        return isAllowed("enforceGpsLocation", false);
    }

    public void setEnforceGPSLocationEnabled(ComponentName admin, boolean enforce) {
        setAllowed("enforceGpsLocation", enforce);
    }

    // There is no location hardware behind this stand-in to switch.
    public void turnOnOffGPS(ComponentName admin, boolean on) {
    }

    /** 0 allows Bluetooth; the agent writes 2 to disallow it. */
    public int getAllowBluetooth(ComponentName admin) {
        return getLevel("bluetooth", 0);
    }

    public void setAllowBluetooth(ComponentName admin, int value) {
        setLevel("bluetooth", value);
    }

    /** 1 allows NFC, 0 disallows it. */
    public int getAllowNfc(ComponentName admin) {
        return getLevel("nfc", 1);
    }

    public void setAllowNfc(ComponentName admin, int value) {
        setLevel("nfc", value);
    }

    /** 0: no encryption required. */
    public int getEncryptionPolicy(ComponentName admin) {
        return getLevel("encryption", 0);
    }

    public void setEncryptionPolicy(ComponentName admin, int policy) {
        setLevel("encryption", policy);
    }

    public int getWiFiSecurityLevel(ComponentName admin) {
        return getLevel("wifiSecurity", 0);
    }

    public void setWiFiSecurityLevel(ComponentName admin, int level) {
        setLevel("wifiSecurity", level);
    }

    public synchronized List<LGMDMApplicationState> getApplicationState(ComponentName admin) {
        return new ArrayList<>(applicationStates);
    }

    public synchronized void setApplicationState(ComponentName admin, List<LGMDMApplicationState> states) {
        applicationStates = new ArrayList<>(states);
    }

    public void installApplication(ComponentName admin, String filePath) {
        throw noService();
    }

    public void installApplicationAsyncTask(ComponentName admin, String filePath, boolean sdCard) {
        throw noService();
    }

    public void uninstallApplication(ComponentName admin, String packageName) {
        throw noService();
    }

    public void uninstallApplicationAsyncTask(ComponentName admin, String packageName) {
        throw noService();
    }

    public void wipeApplicationData(ComponentName admin, String packageName) {
        throw noService();
    }

    public void wipeData(int flags) {
        throw noService();
    }

    public int installCertificate(ComponentName admin, byte[] certificate, String password, String fileName) {
        return CERTIFICATE_NOT_INSTALLED;
    }

    public void uninstallCertificate(ComponentName admin, String alias) {
    }

    public List<String> enumCertificateId(ComponentName admin) {
        return Collections.emptyList();
    }

    public boolean initializeCertificate(ComponentName admin, String password) {
        return false;
    }

    public void resetCredentials(ComponentName admin) {
    }

    public synchronized int addWifiNetwork(LGMDMWifiConfiguration configuration) {
        int networkId = nextNetworkId++;
        configuration.networkId = networkId;
        networks.put(networkId, configuration);
        return networkId;
    }

    public synchronized int updateWifiNetwork(LGMDMWifiConfiguration configuration) {
        if (!networks.containsKey(configuration.networkId)) {
            return NO_NETWORK;
        }
        networks.put(configuration.networkId, configuration);
        return configuration.networkId;
    }

    public synchronized boolean removeWifiNetwork(int networkId) {
        return networks.remove(networkId) != null;
    }

    public synchronized boolean enableWifiNetwork(int networkId, boolean disableOthers) {
        return networks.containsKey(networkId);
    }

    // The networks are only kept in memory, so there is nothing further to save.
    public boolean saveWifiConfiguration() {
        return true;
    }

    public synchronized void addExchangeConfig(LGMDMEXCHANGEConfig config) {
        exchangeConfigs.put(config.name, config);
    }

    public synchronized void modifyExchangeConfig(LGMDMEXCHANGEConfig config) {
        exchangeConfigs.put(config.name, config);
    }

    public synchronized void deleteExchangeConfig(String name) {
        exchangeConfigs.remove(name);
    }

    /** No Exchange client here assigns an ActiveSync id. */
    public String getActiveSyncID(ComponentName admin, int userId) {
        return null;
    }

    public synchronized void addIXNERIOConfig(LGMDMPOPIMAPConfig config) {
        mailConfigs.put(config.name, config);
    }

    public synchronized void modifyIXNERIOConfig(LGMDMPOPIMAPConfig config) {
        mailConfigs.put(config.name, config);
    }

    public synchronized void deleteIXNERIOConfig(String name) {
        mailConfigs.remove(name);
    }
}

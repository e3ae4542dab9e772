// Stand-in for Sony's enterprise device policy API, which only Sony devices carry: policies are kept in memory.
package com.sonymobile.enterprise;

import android.content.ComponentName;
import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DevicePolicies {
    private final Map<String, Boolean> disabled = new HashMap<>();
    private final Map<Integer, Set<String>> applicationLists = new HashMap<>();
    private int bluetoothPermission;

    public DevicePolicies(Context context) {
    }

    private synchronized boolean get(String policy) {
        Boolean value = disabled.get(policy);
        return value != null && value;
    }

    private synchronized void set(String policy, boolean value) {
        disabled.put(policy, value);
    }

    public void setDeactivationDisabled(ComponentName admin, boolean value) {
        set("deactivation", value);
    }

    public boolean isWifiDisabled(ComponentName admin) {
        return get("wifi");
    }

    public void setWifiDisabled(ComponentName admin, boolean value) {
        set("wifi", value);
    }

    public boolean isUsbDebuggingDisabled(ComponentName admin) {
        return get("usbDebugging");
    }

    public void setUsbDebuggingDisabled(ComponentName admin, boolean value) {
        set("usbDebugging", value);
    }

    public boolean isNfcDisabled(ComponentName admin) {
        return get("nfc");
    }

    public void setNfcDisabled(ComponentName admin, boolean value) {
        set("nfc", value);
    }

    public boolean isNonMarketAppsDisabled(ComponentName admin) {
        return get("nonMarketApps");
    }

    public void setNonMarketAppsDisabled(ComponentName admin, boolean value) {
        set("nonMarketApps", value);
    }

    public boolean isScreenshotDisabled(ComponentName admin) {
        return get("screenshot");
    }

    public void setScreenshotDisabled(ComponentName admin, boolean value) {
        set("screenshot", value);
    }

    public boolean isTetheringDisabled(ComponentName admin) {
        return get("tethering");
    }

    public void setTetheringDisabled(ComponentName admin, boolean value) {
        set("tethering", value);
    }

    public boolean isUsbMassStorageDisabled(ComponentName admin) {
        return get("usbMassStorage");
    }

    public void setUsbMassStorageDisabled(ComponentName admin, boolean value) {
        set("usbMassStorage", value);
    }

    public boolean isMountingExternalStorageDisabled(ComponentName admin) {
        return get("mountingExternalStorage");
    }

    public void setMountingExternalStorageDisabled(ComponentName admin, boolean value) {
        set("mountingExternalStorage", value);
    }

    // Probed by name when the agent tells the API level apart.
    public boolean isInfraredDisabled(ComponentName admin) {
        return get("infrared");
    }

    public boolean isDeactivationDisabled(ComponentName admin) {
        return get("deactivation");
    }

    public boolean isMobileDataDisabled(ComponentName admin) {
        return get("mobileData");
    }

    public boolean isMockLocationDisabled(ComponentName admin) {
        return get("mockLocation");
    }

    public synchronized int getBluetoothPermission(ComponentName admin) {
        return bluetoothPermission;
    }

    public synchronized void setBluetoothPermission(ComponentName admin, int permission) {
        bluetoothPermission = permission;
    }

    public synchronized boolean isApplicationListed(ComponentName admin, String packageName, int list) {
        Set<String> packages = applicationLists.get(list);
        return packages != null && packages.contains(packageName);
    }

    public synchronized void addApplicationsToList(ComponentName admin, String[] packageNames, int list) {
        Set<String> packages = applicationLists.get(list);
        if (packages == null) {
            packages = new HashSet<>();
            applicationLists.put(list, packages);
        }
        for (String packageName : packageNames) {
            packages.add(packageName);
        }
    }

    public synchronized void removeApplicationsFromList(ComponentName admin, String[] packageNames, int list) {
        Set<String> packages = applicationLists.get(list);
        if (packages != null) {
            for (String packageName : packageNames) {
                packages.remove(packageName);
            }
        }
    }

    public synchronized void releasePolicies(ComponentName admin) {
        disabled.clear();
        applicationLists.clear();
        bluetoothPermission = 0;
    }

    // No reboot service stands behind this stand-in.
    public void reboot() {
    }
}

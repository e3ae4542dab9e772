// Stand-in for galmerio's MDM policy SDK, which only galmerio devices carry: restrictions and package lists are kept in memory; installs and uninstalls fail at once (no installer service), nothing is stopped.
package com.galmerio.mdm;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.net.Uri;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MdmPolicyManager {
    /** The SDK generation whose calls this stand-in offers. */
    private static final int VERSION = 3;
    /** The result an install observer gets: an internal error. */
    private static final int INSTALL_FAILED = -110;
    /** The result an uninstall observer gets: a failure. */
    private static final int DELETE_FAILED = -1;

    private final Map<String, Integer> restrictions = new HashMap<>();
    private final Set<String> unremovablePackages = new HashSet<>();
    private final Set<String> disabledApplications = new HashSet<>();
    private boolean unknownSourceEnabled = true;

    public int getVersion() {
        return VERSION;
    }

    private synchronized int get(String restriction) {
        Integer value = restrictions.get(restriction);
        return value == null ? 0 : value;
    }

    private synchronized boolean set(String restriction, int value) {
        restrictions.put(restriction, value);
        return true;
    }

    public int getBluetoothRestricted(ComponentName admin) {
        return get("bluetooth");
    }

    public boolean setBluetoothRestricted(ComponentName admin, int value) {
        return set("bluetooth", value);
    }

    public int getCaptureRestricted(ComponentName admin) {
        return get("capture");
    }

    public boolean setCaptureRestricted(ComponentName admin, int value) {
        return set("capture", value);
    }

    public int getCellularRestricted(ComponentName admin) {
        return get("cellular");
    }

    public boolean setCellularRestricted(ComponentName admin, int value) {
        return set("cellular", value);
    }

    public int getFeatureRestricted(ComponentName admin) {
        return get("feature");
    }

    public boolean setFeatureRestricted(ComponentName admin, int value) {
        return set("feature", value);
    }

    public int getLocationRequired(ComponentName admin) {
        return get("locationRequired");
    }

    public boolean setLocationRequired(ComponentName admin, int value) {
        return set("locationRequired", value);
    }

    public int getLocationRestricted(ComponentName admin) {
        return get("location");
    }

    public boolean setLocationRestricted(ComponentName admin, int value) {
        return set("location", value);
    }

    public int getMdmUsbRestricted(ComponentName admin) {
        return get("usb");
    }

    public boolean setMdmUsbRestricted(ComponentName admin, int value) {
        return set("usb", value);
    }

    public int getMdmWifiRestricted(ComponentName admin) {
        return get("wifi");
    }

    public boolean setMdmWifiRestricted(ComponentName admin, int value) {
        return set("wifi", value);
    }

    public int getNativeAppRestricted(ComponentName admin) {
        return get("nativeApp");
    }

    public boolean setNativeAppRestricted(ComponentName admin, int value) {
        return set("nativeApp", value);
    }

    public int getNetworkFunctions(ComponentName admin) {
        return get("networkFunctions");
    }

    public boolean setNetworkFunctions(ComponentName admin, int value) {
        return set("networkFunctions", value);
    }

    public int getSdcardRestricted(ComponentName admin) {
        return get("sdcard");
    }

    public boolean setSdcardRestricted(ComponentName admin, int value) {
        return set("sdcard", value);
    }

    public int getStorageEncryption(ComponentName admin) {
        return get("storageEncryption");
    }

    public boolean setStorageEncryption(ComponentName admin, int value) {
        return set("storageEncryption", value);
    }

    public synchronized boolean getUnknownSourceEnabledSetting(ComponentName admin) {
        return unknownSourceEnabled;
    }

    public synchronized void setUnknownSourceEnabledSetting(ComponentName admin, boolean enabled) {
        unknownSourceEnabled = enabled;
    }

    public synchronized boolean getApplicationEnabledSetting(ComponentName admin, String packageName) {
        return !disabledApplications.contains(packageName);
    }

    public synchronized boolean setApplicationEnabledSetting(ComponentName admin, String packageName, boolean enabled) {
        if (enabled) {
            disabledApplications.remove(packageName);
        } else {
            disabledApplications.add(packageName);
        }
        return true;
    }

    public synchronized boolean isUnremovablePackage(ComponentName admin, String packageName) {
        return unremovablePackages.contains(packageName);
    }

    public synchronized boolean setUnremovablePackages(ComponentName admin, List<String> packageNames) {
        unremovablePackages.clear();
        unremovablePackages.addAll(packageNames);
        return true;
    }

    // No installer asks this stand-in to verify a package, so there is no request to answer.
    public void allowInstallation(ComponentName admin, int installerId, int verdict) {
    }

    public boolean stopProcessByPackage(ComponentName admin, String packageName) {
        return false;
    }

    public void installPackage(ComponentName admin, Uri packageUri, IPackageInstallObserver observer, int flags,
                               String installerPackageName) {
        try {
            observer.packageInstalled(null, INSTALL_FAILED);
        } catch (RemoteException ignored) {
            // The observer lives in this process.
        }
    }

    public void uninstallPackage(ComponentName admin, String packageName, IPackageDeleteObserver observer,
                                 boolean keepData) {
        try {
            observer.packageDeleted(packageName, DELETE_FAILED);
        } catch (RemoteException ignored) {
            // The observer lives in this process.
        }
    }
}

/*
 * Adds wifi and bluetooth switches on the shared RestrictionPolicy to the microphone feature:
 * setAllowed passes its flag to allowWiFi and setRestricted passes its flag to allowBluetooth,
 * each unchanged and each after logging an entry.
 */
package app.featurecontrol;

import com.google.inject.Inject;
import com.samsung.android.knox.EnterpriseDeviceManager;
import com.samsung.android.knox.restriction.RestrictionPolicy;

import app.logging.LogEntry;
import app.logging.LogRegistry;

/**
 * Controls the managed wifi and bluetooth restrictions via {@link RestrictionPolicy#allowWiFi(boolean)}
 * and {@link RestrictionPolicy#allowBluetooth(boolean)}
 */
public class WifiBluetoothFeature extends MicrophoneRestrictionFeature {

    @Inject
    public WifiBluetoothFeature(EnterpriseDeviceManager edm, RestrictionPolicy restrictionPolicy) {
        super(edm, restrictionPolicy);
    }

    @Override
    public void setAllowed(boolean enable) {
        LogRegistry.register(new LogEntry("DisableWifi", enable));
        getRestrictionPolicy().allowWiFi(enable);
    }

    @Override
    public void setRestricted(boolean enable) {
        LogRegistry.register(new LogEntry("DisableBluetooth", enable));
        // The flag reaches allowBluetooth as given, so true allows bluetooth.
        getRestrictionPolicy().allowBluetooth(enable);
    }

}

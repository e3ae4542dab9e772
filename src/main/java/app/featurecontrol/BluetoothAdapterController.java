package app.featurecontrol;

import com.google.inject.ImplementedBy;

/**
 * The device's Bluetooth adapter: its state, switching it on and off, and its address.
 */
@ImplementedBy(PlatformBluetoothAdapterController.class)
public interface BluetoothAdapterController {

    boolean isBluetoothEnabled();

    boolean enableBluetooth();

    boolean disableBluetooth();

    /**
     * The adapter's hardware address, null when the device has no adapter.
     */
    String getBluetoothAddress() throws FeatureControlException;
}

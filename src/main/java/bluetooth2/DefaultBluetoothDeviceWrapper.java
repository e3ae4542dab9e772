/*
 * Implements BluetoothDeviceWrapper over one BluetoothDevice. Unpairing and bond cancellation go
 * through BluetoothDeviceManager, and the other queries are answered by the device itself.
 */
package bluetooth2;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import java.util.Arrays;

public class DefaultBluetoothDeviceWrapper implements BluetoothDeviceWrapper {
    /**
     * Major device classes counted as audio; the array holds only AUDIO_VIDEO.
     */
    private static final Integer[] AUDIO_DEVICE_CLASSES = {BluetoothClass.Device.Major.AUDIO_VIDEO};

    private final BluetoothDevice device;
    private final BluetoothDeviceManager deviceManager;
    private final String name;

    public DefaultBluetoothDeviceWrapper(BluetoothDevice device, BluetoothDeviceManager bluetoothDeviceManager) {
        this.device = device;
        deviceManager = bluetoothDeviceManager;
        // The name is read once here, so getName keeps returning it even if the device's name
        // changes later.
        name = device.getName();
    }

    private int getMajorDeviceClass() {
        return device.getBluetoothClass().getMajorDeviceClass();
    }

    @Override
    public boolean unpair() {
        return deviceManager.removeBond(device);
    }

    @Override
    public boolean confirmPairing(boolean isConfirmed) {
        return device.setPairingConfirmation(isConfirmed);
    }

    @Override
    public boolean isAudioDevice() {
        // The int major class is boxed to Integer so that List.contains can compare it by equals
        // against the array entries.
        return Arrays.asList(AUDIO_DEVICE_CLASSES).contains(getMajorDeviceClass());
    }

    @Override
    public boolean cancelBonding() {
        return deviceManager.cancelBondProcess(device);
    }

    @Override
    public boolean isBonded() {
        // Only BOND_BONDED counts; a device still in BOND_BONDING reports false.
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public final BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public String getName() {
        return name;
    }
}

/*
 * Wraps an optional BluetoothPan profile behind the BluetoothTetheringController interface, and
 * every call tolerates a missing profile. setProfile keeps the given profile only if it is a
 * BluetoothPan and stores null otherwise, so passing another profile type clears it. Until a PAN
 * profile is set, setPanEnabled and startPan do nothing.
 */
package app.tethering;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothPan;
import android.bluetooth.BluetoothProfile;

public final class BluetoothPanProxy implements BluetoothTetheringController {
    private BluetoothPan bluetoothPan;

    // Disconnects every connected device while PAN tethering is on.
    @Override
    public void startPan() {
        BluetoothPan bluetoothPan = this.bluetoothPan;
        boolean tethering = true;
        // Tethering counts as on only when a profile is held and that profile reports tethering
        // on. With no profile the method returns without touching any device.
        if (bluetoothPan == null || !bluetoothPan.isTetheringOn()) {
            tethering = false;
        }
        if (tethering) {
            BluetoothPan bluetoothPan2 = this.bluetoothPan;
            if (bluetoothPan2 != null) {
                Iterable<BluetoothDevice> connectedDevices = bluetoothPan2.getConnectedDevices();
                if (connectedDevices != null) {
                    for (BluetoothDevice bluetoothDevice : connectedDevices) {
                        // The field is read again before each disconnect, and a device is skipped
                        // when the field is null at that point.
                        BluetoothPan bluetoothPan3 = this.bluetoothPan;
                        if (bluetoothPan3 != null) {
                            bluetoothPan3.disconnect(bluetoothDevice);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setPanEnabled(boolean enabled) {
        BluetoothPan bluetoothPan = this.bluetoothPan;
        if (bluetoothPan != null) {
            bluetoothPan.setBluetoothTethering(enabled);
        }
    }

    @Override
    public void setProfile(BluetoothProfile profile) {
        this.bluetoothPan = profile instanceof BluetoothPan ? (BluetoothPan) profile : null;
    }

    @Override
    public BluetoothProfile getProfile() {
        return this.bluetoothPan;
    }

    public final BluetoothPan getBluetoothPan() {
        return this.bluetoothPan;
    }

    public final void setBluetoothPan(BluetoothPan bluetoothPan) {
        this.bluetoothPan = bluetoothPan;
    }
}

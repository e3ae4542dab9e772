/*
 * Binds the Bluetooth event source to GenericBluetoothDeviceBroadcastReceiver and the device
 * manager to BluetoothDeviceManagerImpl; with no scope given, Guice builds a new instance for each
 * injection.
 */
package bluetooth2;

import com.google.inject.AbstractModule;

import net.quaritor.mobicontrol.bluetooth.GenericBluetoothDeviceBroadcastReceiver;

import app.modules.ManagedModes;
import app.modules.ModuleId;

/**
 * Bluetooth device module.
 */
@ManagedModes
@ModuleId("bluetooth-device")
public final class BluetoothDeviceModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(BluetoothEventSource.class).to(GenericBluetoothDeviceBroadcastReceiver.class);
        bind(BluetoothDeviceManager.class).to(BluetoothDeviceManagerImpl.class);
    }
}

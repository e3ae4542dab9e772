/*
 * Bridges bond-related Bluetooth broadcasts to a BluetoothDeviceListener. addListener builds a
 * receiver for the given observer and registers it through the injected registrar for the
 * pairing-request and bond-state-changed actions. On each broadcast the receiver takes the
 * BluetoothDevice from the intent and wraps it with the shared BluetoothDeviceManager. It then
 * calls the observer, reporting a pairing request as an added device and a bond-state change as a
 * removed device. start does nothing more than ask the registrar to unregister.
 */
package net.quaritor.mobicontrol.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.google.inject.Inject;

import app.featurecontrol.BroadcastReceiverRegistrar;

import bluetooth2.BluetoothDeviceListener;
import bluetooth2.BluetoothDeviceManager;
import bluetooth2.BluetoothDeviceWrapper;
import bluetooth2.BluetoothEventSource;
import bluetooth2.DefaultBluetoothDeviceWrapper;

import net.quaritor.mobicontrol.broadcastreceiver.BroadcastReceiverWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GenericBluetoothDeviceBroadcastReceiver implements BluetoothEventSource {

    private final BroadcastReceiverRegistrar actionHelper;
    private final BluetoothDeviceManager deviceManager;

    @Inject
    public GenericBluetoothDeviceBroadcastReceiver(final BroadcastReceiverRegistrar receiverActionHelper, final BluetoothDeviceManager blueToothDeviceManager) {
        actionHelper = receiverActionHelper;
        deviceManager = blueToothDeviceManager;
    }

    @Override
    public void start() {
        actionHelper.unregister();
    }

    @Override
    public void addListener(final BluetoothDeviceListener observer) {
        // Each call creates its own anonymous receiver that closes over this observer, so every
        // observer gets a separate registration.
        final BroadcastReceiverWrapper receiver = new BroadcastReceiverWrapper() {

            @Override
            public void onProcess(final Context context, final Intent intent) {

                logger.debug("@broadcastReceiver, intent={}", intent);
                try {
                    final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A broadcast without a device extra is logged and dropped before its action
                    // is examined.
                    if (bluetoothDevice == null) {
                        logger.error("Cannot extract BluetoothDevice from intent");
                        return;
                    }

                    final BluetoothDeviceWrapper wrappedDevice = wrapDevice(bluetoothDevice);
                    final String action = intent.getAction();
                    // A switch on a null String throws NullPointerException, so a missing action
                    // ends processing here instead.
                    if (action == null) {
                        return;
                    }

                    switch (action) {
                        case BluetoothDevice.ACTION_PAIRING_REQUEST:
                            observer.onDeviceAdded(wrappedDevice);
                            break;
                        case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                            observer.onDeviceRemoved(wrappedDevice);
                            break;
                        default:
                            break;

                    }
                } catch (RuntimeException e) {
                    // RuntimeExceptions are logged here and do not reach
                    // BroadcastReceiverWrapper.onReceive, which would pass them to
                    // Preconditions.fail.
                    logger.error("broadcastReceiver exception", e);
                }
            }
        };
        actionHelper.registerForActions(receiver,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED,
                BluetoothDevice.ACTION_PAIRING_REQUEST);

    }

    /**
     * Each call creates a new DefaultBluetoothDeviceWrapper bound to the shared deviceManager, so
     * two broadcasts for the same device produce distinct wrapper objects.
     */
    public BluetoothDeviceWrapper wrapDevice(final BluetoothDevice bluetoothDevice) {
        return new DefaultBluetoothDeviceWrapper(bluetoothDevice, deviceManager);
    }

    private static final Logger logger = LoggerFactory.getLogger(GenericBluetoothDeviceBroadcastReceiver.class);
}

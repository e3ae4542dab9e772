/*
 * Supplies the pairing-cancel and disconnect actions for DesktopBluetoothRestriction by unwrapping
 * the platform BluetoothDevice and calling the injected BluetoothFacade. All other constructor
 * arguments go to the superclass, and the facade is kept separately here. A RemoteException from
 * either action is logged at debug level and swallowed, so the caller gets no signal that the
 * action failed.
 */
package app.bluetooth.pairing;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.google.inject.Inject;

import app.featurecontrol.TimedValueCache;
import app.settings.SettingsStorage;

import bluetooth.BluetoothFacade;

import bluetooth2.BluetoothDeviceManager;
import bluetooth2.BluetoothDeviceWrapper;
import bluetooth2.BluetoothEventSource;
import bluetooth2.DefaultBluetoothDeviceWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothPairingController extends DesktopBluetoothRestriction {

	private final static Logger logger3 = LoggerFactory.getLogger(BluetoothPairingController.class);
	
	private final BluetoothFacade deviceManager;
	

    @Inject
    public BluetoothPairingController(Context context,
                                      BluetoothFacade deviceManager,
                                      SettingsStorage settingsStorage,
                                      TimedValueCache timedValueCache,
                                      Handler bgHandler,
                                      BluetoothEventSource bluetoothEventSource,
                                      BluetoothDeviceManager bluetoothDeviceManager) {
        super(context, settingsStorage, timedValueCache, bgHandler, bluetoothEventSource, bluetoothDeviceManager);
        this.deviceManager = deviceManager;
    }
	
	@Override
	protected void cancelPairing(BluetoothDeviceWrapper device) {
		try {
			// Expects the wrapper to be a DefaultBluetoothDeviceWrapper; any other wrapper type
			// makes the cast throw ClassCastException, which is not caught.
			BluetoothDevice btDevice = ((DefaultBluetoothDeviceWrapper) device).getDevice();
			// The bond cancel runs first; if it throws RemoteException, the user-input cancel on
			// the next line is never attempted.
			deviceManager.cancelBond(btDevice);
			deviceManager.cancelPairingUserInput(btDevice);
		} catch (RemoteException exception) {
			logger3.debug("failed to cancel bluetooth pairing process", exception);
		}
	}
	
	@Override
	protected void disconnectDevice(BluetoothDeviceWrapper device) {
		try {
             // The same cast requirement as in cancelPairing applies, and only RemoteException is
             // caught, so any other failure propagates to the caller.
             deviceManager.removeBond(((DefaultBluetoothDeviceWrapper) device).getDevice());
         } catch (RemoteException exception) {
             logger3.debug("failed to remove bluetooth paired device", exception);
         }
	}
}

/*
 * The service handle is looked up once in the constructor, while getService() is called again for
 * every action, so each call uses whatever binder that returns at that moment.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.RemoteException;

import syvetro.SyveTroService;

import app.exceptions2.SaveException;

/**
 * Forwards each Bluetooth action to the SyveTroService binder. Only disconnectHeadset wraps
 * RemoteException in SaveException; the other methods pass it to the caller.
 */
public class BluetoothFacade {

    private final SyveTroService service;

    public BluetoothFacade(final Context context) {
        service = SyveTroService.getInstance(context);
    }

    public boolean cancelBond(final BluetoothDevice device) throws RemoteException {
        return service.getService().cancelBond(device);
    }

    public boolean cancelPairingUserInput(final BluetoothDevice device) throws RemoteException {
        return service.getService().cancelPairingUserInput(device);
    }

    public boolean disconnectHeadset(final BluetoothDevice device) throws SaveException {
        try {
            return service.getService().disconnectHeadset(device);
        } catch (final RemoteException e) {
            // Wrapping the exception gives this method the same SaveException contract as
            // BluetoothOperations.disconnectHeadset.
            throw new SaveException(e);
        }
    }

    public boolean removeBond(final BluetoothDevice device) throws RemoteException {
        return service.getService().removeBond(device);
    }

}

/*
 * Performs Bluetooth bond and headset actions on BluetoothDevice and on a headset profile proxy.
 * The constructor posts a request for that proxy, and the listener stores it once the system
 * connects it and clears it on disconnect, so disconnectHeadset works only between those two
 * events. Bond calls go straight to the device.
 */
package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import app.exceptions2.SaveException;

public class BluetoothController implements BluetoothOperations {

    private final BluetoothManager bluetoothManager;
    /**
     * Null until the HEADSET proxy connects and again after it disconnects; volatile so that a
     * value set by the listener is seen by whichever thread calls disconnectHeadset.
     */
    private volatile BluetoothHeadset headsetProfile;

    private final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = (BluetoothHeadset) proxy;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                headsetProfile = null;
            }
        }
    };

    @SuppressLint("NewApi")
    BluetoothController(final Context context) {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // new Handler() binds to the constructing thread's Looper, so the constructor must run on
        // a thread that has one; the proxy request runs later on that thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                final BluetoothAdapter adapter = getBluetoothAdapter();
                // With no adapter the proxy is never requested, so headsetProfile stays null and
                // disconnectHeadset always fails.
                if (adapter != null) {
                    adapter.getProfileProxy(context, serviceListener, BluetoothProfile.HEADSET);
                }
            }
        });
    }

    @SuppressLint("NewApi")
    private BluetoothAdapter getBluetoothAdapter() {
        // Falls back to the default adapter when the BLUETOOTH_SERVICE lookup gives no manager.
        return bluetoothManager != null ? bluetoothManager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public boolean removeBond(final BluetoothDevice device) {
        return device.removeBond();
    }

    @Override
    public boolean disconnectHeadset(final BluetoothDevice device) throws SaveException {
        try {
            return headsetProfile.disconnect(device);
        } catch (final NullPointerException e) {
            Log.d("example-mdm-service", String.format("[%s][disconnectBtHeadset] BluetoothHeadset class not found: %s", getClass(), e));
            throw new SaveException(e);
        }
    }

    @Override
    public boolean cancelBond(final BluetoothDevice device) {
        return device.cancelBondProcess();
    }


    @Override
    public boolean cancelPairingUserInput(final BluetoothDevice device) {
        // Hidden, and gone from the later SDK this builds against: called by name.
        try {
            return (Boolean) BluetoothDevice.class.getMethod("cancelPairingUserInput").invoke(device);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method is rethrown as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}

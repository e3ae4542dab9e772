package app.featurecontrol;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.google.inject.Inject;

/**
 * BluetoothAdapterController on the platform's default adapter. Without an adapter the state is
 * off and switching fails.
 */
public class PlatformBluetoothAdapterController implements BluetoothAdapterController {

    private final Context context;

    @Inject
    public PlatformBluetoothAdapterController(Context context) {
        this.context = context;
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public boolean enableBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.enable();
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public boolean disableBluetooth() {
        BluetoothAdapter adapter = getAdapter();
        try {
            return adapter != null && adapter.disable();
        } catch (SecurityException e) {
            return false;
        }
    }

    @Override
    public String getBluetoothAddress() throws FeatureControlException {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            return null;
        }
        try {
            return adapter.getAddress();
        } catch (SecurityException e) {
            throw new FeatureControlException("Bluetooth address is not readable", e);
        }
    }
}

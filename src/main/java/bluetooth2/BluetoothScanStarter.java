package bluetooth2;

import android.bluetooth.BluetoothAdapter;

import com.google.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothScanStarter implements ScanStarter {
    private static final Logger LOG = LoggerFactory.getLogger(BluetoothScanStarter.class);

    private final BluetoothDeviceScanner scanner;
    private final BluetoothAdapter adapter;

    /**
     * Creates an instance of this class and requires Dependency Injection on parameters.
     * Reads the default Bluetooth adapter on the phone.
     *
     * @param scanner    The scanner class that manages bluetooth devices scanned.
     */
    @Inject
    public BluetoothScanStarter(final BluetoothDeviceScanner scanner) {
        this.scanner = scanner;
        // Read once at construction. With the singleton binding this happens once per injector.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Start scan for discovering bluetooth devices. Returns {@code false} if the device
     * has no Bluetooth adapter or discovery could not be started.
     *
     */
    @Override
    public boolean startScan(final DiscoveryListener listener) {
        // Without an adapter, no receiver is registered and false is returned.
        if (adapter == null) {
            LOG.warn("Device does not support bluetooth");
            return false;
        }

        // The receiver is registered before discovery starts, so found-device broadcasts from the
        // very start of discovery reach the listener.
        scanner.startScan(listener);
        return adapter.startDiscovery();
    }

}

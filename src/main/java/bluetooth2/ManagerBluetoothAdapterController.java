/*
 * Implements BluetoothAdapterController over the adapter obtained from the BluetoothManager system
 * service. Each method copies the field to a local and skips the work or returns a fallback when
 * it is null; otherwise it calls the adapter. Timeouts pass through this class in milliseconds.
 */
package bluetooth2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.google.inject.Inject;

import app.util3.BooleanKt;

import java.time.Duration;

public final class ManagerBluetoothAdapterController implements BluetoothAdapterController {

    private final BluetoothAdapter adapter;

    @Inject
    public ManagerBluetoothAdapterController(final Context context) {
        final Object bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE);
        // instanceof is also false for null, so a missing or unexpected service leaves adapter
        // null instead of failing the cast.
        final BluetoothManager manager = bluetoothManager instanceof BluetoothManager ? (BluetoothManager) bluetoothManager : null;
        this.adapter = manager != null ? manager.getAdapter() : null;
    }

    @Override
    public void setScanMode(int mode) {
        final BluetoothAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setScanMode(mode);
        }
    }

    @Override
    public int getScanMode() {
        final BluetoothAdapter adapter = this.adapter;
        return adapter != null ? adapter.getScanMode() : -1;
    }

    @Override
    public void cancelDiscovery() {
        final BluetoothAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }

    /**
     * Get current Bluetooth discoverable timeout.
     *
     * @return 0 if the device does not have an adapter or if an error occurred.
     */
    @Override
    public int getDiscoverableTimeout() {
        final BluetoothAdapter adapter = this.adapter;
        if (adapter != null) {
            final Duration timeout = BluetoothAdapterTimeouts.getDiscoverableTimeout(adapter);
            if (timeout != null) {
                // The Duration becomes milliseconds, so a 120 s timeout is returned as 120000.
                return (int) timeout.toMillis();
            }
        }

        // Reached both when there is no adapter and when the adapter returns a null Duration.
        BluetoothLog.getLogger().error("failed to retrieve discoverable timeout!");
        return 0;
    }

    @Override
    public boolean isDiscovering() {
        final BluetoothAdapter adapter = this.adapter;
        // With no adapter, null rather than false is passed, and BooleanKt.isTrue produces the
        // boolean that is returned.
        return BooleanKt.isTrue(adapter != null ? adapter.isDiscovering() : null);
    }

    /**
     * Sets only the scan mode.
     *
     * <p/>
     * Note: the duration parameter has no effect.
     *
     * @param scanMode the new scan mode
     * @param duration the duration - ignored
     */
    @Override
    public void setScanModeWithDuration(int scanMode, long duration) {
        setScanMode(scanMode);
    }

    @Override
    public boolean startDiscovery() {
        final BluetoothAdapter adapter = this.adapter;
        return BooleanKt.isTrue(adapter != null ? adapter.startDiscovery() : null);
    }

    @Override
    public void setDiscoverableTimeout(int timeout) {
        // The int is read as milliseconds, so 30000 gives a 30 s timeout; the Duration is built
        // even when there is no adapter.
        final java.time.Duration duration = java.time.Duration.ofMillis(timeout);
        final BluetoothAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.setDiscoverableTimeout(duration);
        }
    }

    @Override
    public boolean isSupported() {
        // Reflects the adapter captured in the constructor; it does not look the adapter up again.
        return this.adapter != null;
    }
}

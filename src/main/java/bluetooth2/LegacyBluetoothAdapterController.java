/*
 * Implements BluetoothAdapterController by calling the default adapter captured when the object is
 * built. Timeouts pass through this class in whole seconds.
 */
package bluetooth2;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

import com.google.inject.Inject;

/**
 * Provides default {@link BluetoothAdapter} behaviour.
 *
 * This is provided for pre-API 33 clients.
 */
public final class LegacyBluetoothAdapterController implements BluetoothAdapterController {
    /**
     * Read once at construction. Every method except isSupported uses it without a null check, so
     * callers need isSupported to be true first.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Inject
    public LegacyBluetoothAdapterController() {
    }

    @Override
    public void setScanMode(int mode) {
        adapter.setScanMode(mode);
    }

    @Override
    public int getScanMode() {
        return adapter.getScanMode();
    }

    @Override
    public void cancelDiscovery() {
        adapter.cancelDiscovery();
    }

    @SuppressLint("NewApi")
    @Override
    public int getDiscoverableTimeout() {
        // getSeconds truncates, so a 90.5 s timeout is reported as 90.
        return (int) adapter.getDiscoverableTimeout().getSeconds();
    }

    @Override
    public boolean isDiscovering() {
        return adapter.isDiscovering();
    }

    @Override
    public void setScanModeWithDuration(final int scanMode, final long duration) {
        // The timeout is set before the scan mode so that it is already in place when the new mode
        // takes effect; duration is in seconds.
        adapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(duration));
        adapter.setScanMode(scanMode);
    }

    @Override
    public boolean startDiscovery() {
        return adapter.startDiscovery();
    }

    @Override
    public void setDiscoverableTimeout(final int timeout) {
        adapter.setDiscoverableTimeout(java.time.Duration.ofSeconds(timeout));
    }

    @Override
    public boolean isSupported() {
        // Asks for the default adapter again instead of checking the field.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }
}

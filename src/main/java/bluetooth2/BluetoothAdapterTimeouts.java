/*
 * Reads an adapter's discoverable timeout as a Duration through the API 33 method;
 * ManagerBluetoothAdapterController calls it and converts the result to milliseconds.
 */
package bluetooth2;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.os.Build;

import java.time.Duration;

public final class BluetoothAdapterTimeouts {

    @TargetApi(Build.VERSION_CODES.TIRAMISU)
    static public Duration getDiscoverableTimeout(final BluetoothAdapter adapter) {
        return adapter.getDiscoverableTimeout();
    }
}

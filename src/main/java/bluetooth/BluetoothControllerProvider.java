/*
 * Supplies BluetoothOperations by building a fresh BluetoothController on each get, so each result
 * requests its own headset proxy.
 */
package bluetooth;

import android.content.Context;

import com.google.inject.Provider;

public class BluetoothControllerProvider implements Provider<BluetoothOperations> {

    private final Context context;

    public BluetoothControllerProvider(final Context context) {
        this.context = context;
    }

    @Override
    public BluetoothOperations get() {
        return new BluetoothController(context);
    }
}

/*
 * Bluetooth bindings for API 33 and up: one shared BluetoothScanStarter and the
 * BluetoothManager-based adapter controller. It uses the same module id as BluetoothModule, which
 * binds the legacy controller instead.
 */
package bluetooth2;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.VersionRange;
import app.modules.ModuleId;

/**
 * Provides Bluetooth modules for >= API 33.
 */
@ManagedModes
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@ModuleId("bluetooth")
public final class Api33BluetoothModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScanStarter.class)
                .to(BluetoothScanStarter.class)
                .in(Singleton.class);

        // Singleton scope gives every injection point the same controller and therefore the same
        // captured adapter.
        bind(BluetoothAdapterController.class)
                .to(ManagerBluetoothAdapterController.class)
                .in(Singleton.class);
    }
}

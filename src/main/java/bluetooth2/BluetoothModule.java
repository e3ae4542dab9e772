/*
 * Bluetooth bindings with no version limit under module id "bluetooth": a shared
 * BluetoothScanStarter and the legacy default-adapter controller. Api33BluetoothModule binds the
 * BluetoothManager-based controller instead.
 */
package bluetooth2;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("bluetooth")
public class BluetoothModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScanStarter.class)
                .to(BluetoothScanStarter.class)
                .in(Singleton.class);

        bind(BluetoothAdapterController.class)
                .to(LegacyBluetoothAdapterController.class)
                .in(Singleton.class);
    }
}

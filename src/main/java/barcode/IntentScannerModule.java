/*
 * Guice module that binds ScannerManager to one shared PidionScannerManager instance.
 * @ManagedModes is given no values, and the module id is "hardware-scanner".
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.modules.ManagedModes;
import app.modules.ModuleId;

@ManagedModes
@ModuleId("hardware-scanner")
public class IntentScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(net.quaritor.mobicontrol.hardware.scanner.PidionScannerManager.class)
                .in(Singleton.class);
    }
}

/*
 * Guice module that binds ScannerManager to one shared CasioIntentScannerManager instance. Its
 * annotations tie it to the two listed managed modes, the CASIO_MDM1 recipe group and the
 * "hardware-scanner" module id.
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.hardware.scanner.CasioIntentScannerManager;

import app.policy.DeviceModel2;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.CASIO_MDM1)
@ModuleId("hardware-scanner")
public class CasioIntentScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(CasioIntentScannerManager.class).in(Singleton.class);
    }
}

/*
 * Guice module that binds ScannerManager to one shared MotorolaDataWedgeScannerManager. It is
 * selected by the MOTOROLA detector group and the five listed MOTOROLA_MX recipe values, under the
 * "hardware-scanner" module id.
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@RecipeGroup({DeviceModel2.MOTOROLA_MX10, DeviceModel2.MOTOROLA_MX11, DeviceModel2.MOTOROLA_MX12, DeviceModel2.MOTOROLA_MX134, DeviceModel2.MOTOROLA_MX321})
@DetectorGroup(Vendor2.MOTOROLA)
@ModuleId("hardware-scanner")
public class MotorolaScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(net.quaritor.mobicontrol.hardware.scanner.MotorolaDataWedgeScannerManager.class)
                .in(Singleton.class);
    }
}

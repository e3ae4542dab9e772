/*
 * Guice module that binds ScannerManager to one shared CasioScannerManager instance. It is tagged
 * with the IT_G400 and DT_X400 binding group, the CASIO detector group and the "hardware-scanner"
 * module id.
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import net.quaritor.mobicontrol.hardware.scanner.CasioScannerManager;

import app.policy.DeviceModel;
import app.policy.Vendor2;

import app.modules.BindingGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@BindingGroup({DeviceModel.IT_G400, DeviceModel.DT_X400})
@DetectorGroup(Vendor2.CASIO)
@ModuleId("hardware-scanner")
public class CasioScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(CasioScannerManager.class).in(Singleton.class);
    }
}

/*
 * Guice module that binds ScannerManager to one shared DatalogicScannerManager for the DATALOGIC
 * detector group, under the "hardware-scanner" module id.
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup(Vendor2.DATALOGIC)
@ModuleId("hardware-scanner")
public class DatalogicScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(DatalogicScannerManager.class).in(Singleton.class);
    }
}

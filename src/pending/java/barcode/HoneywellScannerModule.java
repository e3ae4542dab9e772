/*
 * Guice module for the HONEYWELL and INTERMEC detector groups. It binds ScannerManager to one
 * RemoteScannerManager and makes IntermecWedgeWrapper a singleton, so that manager receives the
 * shared wrapper.
 */
package barcode;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;

@DetectorGroup({Vendor2.HONEYWELL, Vendor2.INTERMEC})
@ModuleId("hardware-scanner")
public class HoneywellScannerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(ScannerManager.class).to(RemoteScannerManager.class).in(Singleton.class);
        bind(IntermecWedgeWrapper.class).in(Singleton.class);

    }
}

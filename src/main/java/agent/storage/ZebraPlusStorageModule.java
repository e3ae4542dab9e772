/*
 * Guice module for the Zebra Plus recipe group that keeps PersistenceModule's bindings by calling
 * its configure first, then adds ZebraPlusStorageHandler as a singleton.
 */
package agent.storage;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.devicestorage.ZebraPlusStorageHandler;

@RecipeGroup(DeviceModel2.ZEBRA_PLUS)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("storage")
public class ZebraPlusStorageModule extends PersistenceModule {

    @Override
    protected void configure() {

        super.configure();

        bind(ZebraPlusStorageHandler.class).in(Singleton.class);
    }
}

/*
 * Guice module for the Zebra MX321 recipe group that keeps PersistenceModule's bindings by calling
 * its configure first, then adds DeviceStorageHandler as a singleton.
 */
package agent.storage;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.devicestorage.DeviceStorageHandler;

@RecipeGroup(DeviceModel2.ZEBRA_MX321)
@DetectorGroup(Vendor2.ZEBRA)
@ModuleId("storage")
public class ZebraMx321StorageModule extends PersistenceModule {

    @Override
    protected void configure() {

        super.configure();

        bind(DeviceStorageHandler.class).in(Singleton.class);
    }
}

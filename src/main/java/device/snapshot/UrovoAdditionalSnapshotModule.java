/*
 * Adds MobileSerialNumberItem to the snapshot item set for the Urovo recipe in COPE and fully
 * managed modes. It is bound as a singleton, so every injection of the set shares one instance.
 */
package device.snapshot;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup(DeviceModel2.UROVO_MDM1)
@ModuleId("urovo-additional-snapshot-items")
public class UrovoAdditionalSnapshotModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(MobileSerialNumberItem.class).in(Singleton.class);
    }
}

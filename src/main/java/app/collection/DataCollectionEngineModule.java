/*
 * Variant of the engine module, under the same module id, for COPE-managed Google devices on
 * Android O or later. Its configure does not call super, so the controller is bound only to
 * DataCollectionStatsManager.
 */
package app.collection;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("data-collection-engine")
public class DataCollectionEngineModule
        extends DataCollectionEngineBaseModule {

    @Override
    protected void configure() {
        bind(DataCollectionController.class).to(DataCollectionStatsManager.class).in(Singleton.class);
    }
}

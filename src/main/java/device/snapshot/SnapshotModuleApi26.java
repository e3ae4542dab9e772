/*
 * From API level O upward, for the DeviceModel2.AFW_COPE_MANAGED_DEVICE recipe group and
 * Vendor2.GOOGLE detector group, binds SnapshotStream to SnapshotItemsProvider so package data
 * comes from CopeService.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.Singleton;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.modules.VersionRange;

@VersionRange(min = Build.VERSION_CODES.O)
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("snapshot")
public class SnapshotModuleApi26 extends SnapshotModule {
    @Override
    protected void bindPackageCollector() {
        bind(SnapshotStream.class).to(SnapshotItemsProvider.class).in(Singleton.class);
    }
}

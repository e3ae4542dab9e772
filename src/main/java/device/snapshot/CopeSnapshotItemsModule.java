/*
 * Guice module for the listed managed-profile and managed-device models on Google devices from
 * Android O. It keeps every snapshot-item binding of SnapshotItemsModule2 and adds the managed
 * device profile list as a platform item.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("snapshot-items")
public class CopeSnapshotItemsModule extends SnapshotItemsModule2 {

    @Override
    protected void bindPlatformItems(Multibinder<SnapshotItem> items) {
        // Multibinder adds to the shared set, so this entry joins the inherited items instead of
        // replacing them.
        items.addBinding().to(ManagedDeviceProfileList.class);
    }
}

/*
 * Snapshot item module for the managed-device recipe on Android R and later with the Google
 * detector group, built on CopeSnapshotItemsModule. It overrides the platform hook to bind
 * SupportedApisItem without calling super, so whatever the direct parent binds there is replaced.
 */
package device.snapshot;

import android.os.Build;

import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("snapshot-items")
public class SnapshotItemsModule extends CopeSnapshotItemsModule {
    @Override
    protected void bindPlatformItems(Multibinder<SnapshotItem> multibinder) {
        multibinder.addBinding().to(SupportedApisItem.class);
    }
}

/*
 * Guice module for managed profiles and managed devices on Google hardware from Android M. It
 * extends the base snapshot-item bindings: the build security patch item is bound as a trailing
 * item and the hardware serial attribute among the core items.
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

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.M)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("snapshot-items")
public class SnapshotItemsModule2 extends SnapshotItemsModuleBase {

    @Override
    protected void bindTrailingItems(Multibinder<SnapshotItem> items) {
        items.addBinding().to(BuildSecurityPatchItem.class);
    }

    @Override
    protected void bindCoreItems(Multibinder<SnapshotItem> items) {
        // The base core items are bound before the extras, so the extras are added to them rather
        // than replacing them.
        super.bindCoreItems(items);
        bindExtraItems(items);
    }

    // Protected hook, so a subclass can override which extra core items are added while the base
    // ones stay bound.
    protected void bindExtraItems(Multibinder<SnapshotItem> items) {
        items.addBinding().to(HardwareSerialAttribute.class);
    }
}

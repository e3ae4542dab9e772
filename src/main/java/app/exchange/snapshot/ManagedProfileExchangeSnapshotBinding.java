/*
 * Bindings module for the managed profile, managed device and organization-owned managed profile
 * recipe groups, from Lollipop up. It adds SecondaryExchangeIdSnapshotItem under the
 * exchange-snapshot id.
 */
package app.exchange.snapshot;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;

@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@ModuleId("exchange-snapshot")
public class ManagedProfileExchangeSnapshotBinding extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(SecondaryExchangeIdSnapshotItem.class);
    }
}

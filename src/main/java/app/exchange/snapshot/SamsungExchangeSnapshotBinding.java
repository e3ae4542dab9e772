/*
 * Bindings module for the SAMSUNG_ELM recipe group. Its annotations restrict it to the COPE and
 * fully managed modes, Lollipop and up, and the GOOGLE detector group. It adds
 * SamsungExchangeIdSnapshotItem under the exchange-snapshot id.
 */
package app.exchange.snapshot;

import android.os.Build;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup(DeviceModel2.SAMSUNG_ELM)
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@VersionRange(min = Build.VERSION_CODES.LOLLIPOP)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("exchange-snapshot")
public class SamsungExchangeSnapshotBinding extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(SamsungExchangeIdSnapshotItem.class);
    }
}

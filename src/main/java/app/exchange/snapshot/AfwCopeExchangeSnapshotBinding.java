/*
 * Bindings module for the COPE managed device recipe group. It adds PrimaryExchangeIdSnapshotItem
 * to the snapshot items under the exchange-snapshot id, at priority 10.
 */
package app.exchange.snapshot;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModulePriority;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@ModulePriority(10)
@ModuleId("exchange-snapshot")
public class AfwCopeExchangeSnapshotBinding extends BaseBindingsModule {
    @Override
    protected void configure() {
        getSnapshotItemBinder().addBinding().to(PrimaryExchangeIdSnapshotItem.class);
    }
}

/*
 * Binds RoamingPolicyUpgradeHandler as a singleton; the annotations declare two managed modes,
 * five device-model recipe groups and the Vendor2.GOOGLE detector group. The handler turns roaming
 * data back on after certain agent upgrades.
 */
package upgrade;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel2.SAMSUNG_MDM4,
        DeviceModel2.SAMSUNG_MDM401,
        DeviceModel2.SAMSUNG_MDM5,
        DeviceModel2.SAMSUNG_MDM55,
        DeviceModel2.SAMSUNG_MDM57
})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-roaming-feature")
public final class RoamingDisableModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RoamingPolicyUpgradeHandler.class).in(Singleton.class);
    }
}

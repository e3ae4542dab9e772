package upgrade;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import policy.DeviceModel;
import policy.Vendor;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import app.modules.ModuleId;

/**
 * Selected by its managed-mode, recipe and detector annotations. It binds one shared upgrade
 * handler for all the device models listed.
 */
@ManagedModes({DeviceModel.AFW_COPE_MANAGED_DEVICE, DeviceModel.AFW_MANAGED_DEVICE})
@RecipeGroup({
        DeviceModel.SAMSUNG_MDM4,
        DeviceModel.SAMSUNG_MDM401,
        DeviceModel.SAMSUNG_MDM5,
        DeviceModel.SAMSUNG_MDM55,
        DeviceModel.SAMSUNG_MDM57
})
@DetectorGroup(Vendor.GOOGLE)
@ModuleId("disable-roaming-feature")
public final class RoamingDisableModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(RoamingPolicyUpgradeHandler.class).in(Singleton.class);
    }
}

package app.vpn;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Loaded only for the listed managed modes and Samsung MDM recipe groups.
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401})
@ModuleId("vpn-profile-creator")
public class VpnModule extends AbstractModule {

    @Override
    protected void configure() {
        // On these devices, profile creation goes through the legacy adapter.
        bind(VpnProfileFilter.class).to(LegacyVpnAdapter.class);
    }
}

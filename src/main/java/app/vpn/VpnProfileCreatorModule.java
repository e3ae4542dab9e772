/*
 * Binds VpnProfileFilter to KnoxVpnProfileCreator for the listed Samsung MDM and Knox groups in
 * fully managed and COPE modes. The binding has no scope, so each injection gets a new instance.
 */
package app.vpn;

import app.policy.DeviceModel2;
import static app.policy.DeviceModel2.*;

import com.google.inject.AbstractModule;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;

@ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
@RecipeGroup({SAMSUNG_MDM5, SAMSUNG_MDM55, SAMSUNG_MDM57, SAMSUNG_KNOX2, SAMSUNG_KNOX22,
		SAMSUNG_KNOX23, SAMSUNG_KNOX24, SAMSUNG_KNOX30, SAMSUNG_KNOX32, SAMSUNG_KNOX321, SAMSUNG_KNOX33, SAMSUNG_KNOX34})
@ModuleId("vpn-profile-creator")
public class VpnProfileCreatorModule extends AbstractModule {
	@Override
	protected void configure() {
		bind(VpnProfileFilter.class).to(KnoxVpnProfileCreator.class);
	}
}

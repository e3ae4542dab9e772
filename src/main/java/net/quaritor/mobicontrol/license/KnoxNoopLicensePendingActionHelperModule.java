/*
 * Guice module that binds LicensePendingActionHelper to the do-nothing
 * KnoxNoopLicensePendingActionHelper. Its annotations tie it to the three listed managed modes,
 * the SAMSUNG_ELM recipe set, API level TIRAMISU and above, and the GOOGLE detector group, under
 * the module id "licenseActivation".
 */
package net.quaritor.mobicontrol.license;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeSet;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({
        DeviceModel2.AFW_COPE_MANAGED_DEVICE,
        DeviceModel2.AFW_MANAGED_DEVICE,
        DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE
})
@RecipeSet(DeviceModel2.SAMSUNG_ELM)
@VersionRange(min = Build.VERSION_CODES.TIRAMISU)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("licenseActivation")
public final class KnoxNoopLicensePendingActionHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(LicensePendingActionHelper.class).to(KnoxNoopLicensePendingActionHelper.class);
    }
}

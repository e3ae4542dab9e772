/*
 * Guice module for factory reset protection on organization-owned managed profiles from Android R
 * up, selected through its recipe, version and vendor annotations. It keeps the base bindings and
 * sends policy changes straight to the platform FRP policy API through DevicePolicyFrpController.
 */
package pelmerix;

import android.os.Build;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import app.feature.PayloadManager;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("factory-reset-protection")
public class AfwOrgOwnedProfileFrpModule extends FrpModuleBase {

    @Override
    protected void configure() {
        super.configure();
        bind(FrpPolicyOperations.class).to(DevicePolicyFrpController.class);
        bind(PayloadManager.class).annotatedWith(FrpReporterQualifier.class).to(PelmeRixReporter.class);
    }
}

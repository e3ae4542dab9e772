/*
 * Subclass for the organization-owned managed-profile recipe group from Android R. Its configure
 * replaces the inherited binding without calling super, so ProvisioningController resolves to
 * SetupWizardProvisioner as a singleton.
 */
package provisioning2;

import afw.provisioning.SetupWizardProvisioner;

import android.os.Build;

import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

import afw.amapi.ProvisioningController;

@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min=Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("afw-provisioning-service")
public class AfwOrgOwnedProfileModule extends AfwManagedProfileModule {

    @Override
    protected void configure() {
        bind(ProvisioningController.class).to(SetupWizardProvisioner.class).in(Singleton.class);
    }
}

/*
 * Guice module that binds PersonalPlayRestrictor to DevicePolicyRestrictor as one shared instance,
 * which is what IxbeLioHandler receives. The class annotations tie the module to the
 * organization-owned managed profile recipe, a minimum Android R version and the Google detector
 * group, under the IxbeLioExecutor policy name.
 */
package ixbelio;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

/**
 * Binds the personal Play Store restrictor for organization-owned managed profiles.
 */
@RecipeGroup(DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.R)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(IxbeLioExecutor.POLICY_NAME)
public class IxbeLioModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(PersonalPlayRestrictor.class).to(DevicePolicyRestrictor.class).in(Singleton.class);
    }
}

/*
 * For the managed, COPE and organization-owned profile groups at API level N and up, binds one
 * singleton checker and links both the general and the profile checker interfaces to it. Callers
 * of either interface therefore share the same object and its stored flag.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.Vendor2;
import app.policy.DeviceModel2;

import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.modules.DetectorGroup;
import app.modules.ModuleId;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE, DeviceModel2.AFW_ORGANIZATION_OWNED_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.N)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("password-checker")
public class Afw70ManagedProfileActivePasswordSufficiencyCheckerModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(Afw70ManagedProfileActivePasswordSufficiencyChecker.class).in(Singleton.class);
        bind(ActivePasswordSufficiencyChecker.class).to(Afw70ManagedProfileActivePasswordSufficiencyChecker.class);
        bind(ProfileActivePasswordSufficiencyChecker.class).to(Afw70ManagedProfileActivePasswordSufficiencyChecker.class);
    }
}

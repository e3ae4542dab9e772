/*
 * Guice module, active only on Android 8.1 Google devices in managed-profile or COPE
 * managed-profile mode, that makes the 8.1 checker serve both sufficiency interfaces.
 */
package net.quaritor.mobicontrol.auth;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

import app.policy.DeviceModel2;
import app.policy.Vendor2;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;

@RecipeGroup({DeviceModel2.AFW_MANAGED_PROFILE, DeviceModel2.AFW_COPE_MANAGED_PROFILE})
@VersionRange(min = Build.VERSION_CODES.O_MR1, max = Build.VERSION_CODES.O_MR1)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("password-checker")
public final class Afw81OnlyManagedProfileActivePasswordSufficiencyCheckerModule extends AbstractModule {

    @Override
    protected void configure() {
        // The concrete class holds the singleton scope and the two linked bindings below resolve
        // to it, so device and profile checks share one instance and its flags.
        bind(Afw81OnlyManagedProfileActivePasswordSufficiencyChecker.class).in(Singleton.class);
        bind(ActivePasswordSufficiencyChecker.class).to(Afw81OnlyManagedProfileActivePasswordSufficiencyChecker.class);
        bind(ProfileActivePasswordSufficiencyChecker.class).to(Afw81OnlyManagedProfileActivePasswordSufficiencyChecker.class);
    }
}

/*
 * Supplies two SettingsStore bindings for the COPE managed-profile group on Google devices from
 * Android O onward. The unqualified binding goes to RestrictionSettingPolicy.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.SettingStringRestriction;

@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_PROFILE)
@VersionRange(min = Build.VERSION_CODES.O)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("observable-settings-manager")
public final class ObservableSettingsModule2 extends AbstractModule {
    @Override
    protected void configure() {
        bind(SettingsStore.class).to(RestrictionSettingPolicy.class);
        // Only injection points qualified @Named("StayAwakeWhileCharging") receive
        // SettingStringRestriction. A differently spelled name does not reach this binding.
        bind(SettingsStore.class).annotatedWith(Names.named("StayAwakeWhileCharging")).to(SettingStringRestriction.class);
    }
}

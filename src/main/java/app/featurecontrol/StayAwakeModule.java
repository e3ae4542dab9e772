/*
 * For Google managed devices, binds the unqualified SettingsStore to GlobalSettingsManager. A
 * second SettingsStore, named "StayAwakeWhileCharging", is bound to DisableUserRestrictionFeature,
 * and callers pick it with that @Named qualifier. ObservableSettingsModule3 shares this module id
 * but binds the unqualified key differently.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.name.Names;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import devicepolicy2.DisableUserRestrictionFeature;

/**
 * Configures the managed device settings stores, including the one for staying awake while charging.
 */
@RecipeGroup(DeviceModel2.AFW_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("observable-settings-manager")
public final class StayAwakeModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(SettingsStore.class).to(GlobalSettingsManager.class);
        bind(SettingsStore.class).annotatedWith(Names.named("StayAwakeWhileCharging")).to(DisableUserRestrictionFeature.class);
    }
}

/*
 * Binds SettingsStore to RestrictionSettingPolicy for the COPE managed-device recipe from API
 * level 26 (O), so code injecting SettingsStore there receives that policy; no scope or annotation
 * is set.
 */
package app.featurecontrol;

import android.os.Build;

import com.google.inject.AbstractModule;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.modules.VersionRange;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("observable-settings-manager")
@VersionRange(min = Build.VERSION_CODES.O)
@RecipeGroup(DeviceModel2.AFW_COPE_MANAGED_DEVICE)
@DetectorGroup(Vendor2.GOOGLE)
public final class ObservableSettingsModule extends AbstractModule {
    @Override protected void configure() {
        bind(SettingsStore.class).to(RestrictionSettingPolicy.class);
    }
}

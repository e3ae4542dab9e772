/*
 * Adds SideKeySettingsFeature, unscoped, to the FeatureSetBinding set of PolicyStep and binds
 * ComponentStateFeature to one shared FunctionKeySettingsFeature. It is tagged with managed mode
 * AFW_MANAGED_DEVICE, recipe group SAMSUNG_KNOX34, Vendor2.GOOGLE and the id disable-side-key. The
 * class is final, so this configure cannot be extended.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import keysettings.ComponentStateFeature;
import keysettings.FunctionKeySettingsFeature;
import keysettings.SideKeySettingsFeature;

@ManagedModes(DeviceModel2.AFW_MANAGED_DEVICE)
@RecipeGroup(DeviceModel2.SAMSUNG_KNOX34)
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId(value = "disable-side-key")
public final class SideKeyModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        final Multibinder<PolicyStep> binder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);

        binder.addBinding().to(SideKeySettingsFeature.class);
        // The singleton scope belongs to the ComponentStateFeature key, not to every injection of
        // FunctionKeySettingsFeature.
        bind(ComponentStateFeature.class).to(FunctionKeySettingsFeature.class).in(Singleton.class);
    }
}

/*
 * Guice module that adds HomeKeyRestriction to the PolicyStep set marked with FeatureSetBinding.
 * It is tagged for two managed-device modes and five recipe groups.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.featuredisable.HomeKeyRestriction;
import app.modules.BaseBindingsModule;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;

/**
 * Module to disable the home key
 */
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@ModuleId("disable-home-key")
public class DisableHomeKeyModule extends BaseBindingsModule {

    @Override
    protected void configure() {
        // Guice returns the same multibinder for the same type and annotation, so this element
        // joins those contributed by other modules.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(HomeKeyRestriction.class);
    }
}

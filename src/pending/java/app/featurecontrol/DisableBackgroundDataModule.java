/*
 * Two modules under the id disable-background-data, each adding one feature to the PolicyStep set
 * qualified by FeatureSetBinding. The outer module also binds ToggleControl to
 * MobileDataController and adds the Enterprise40 feature. The nested one is annotated for two
 * managed-device modes and five listed models and adds BackgroundDataFeature only.
 */
package app.featurecontrol;

import app.policy.DeviceModel2;
import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.agent2.MobileDataController;
import app.agent2.ToggleControl;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableBackgroundDataFeature;
import app.restrictions2.BackgroundDataFeature;
import app.modules.ManagedModes;
import app.modules.RecipeGroup;
import static app.policy.DeviceModel2.AFW_COPE_MANAGED_DEVICE;
import static app.policy.DeviceModel2.AFW_MANAGED_DEVICE;
import static app.policy.DeviceModel2.SAMSUNG_MDM4;
import static app.policy.DeviceModel2.SAMSUNG_MDM401;
import static app.policy.DeviceModel2.SAMSUNG_MDM5;
import static app.policy.DeviceModel2.SAMSUNG_MDM55;
import static app.policy.DeviceModel2.SAMSUNG_MDM57;

@ModuleMarker
@ModuleId("disable-background-data")
public class DisableBackgroundDataModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // newSetBinder with the same type and qualifier in another module contributes to the same
        // set, so these additions merge with other modules' features instead of replacing them.
        Multibinder<PolicyStep> featureBinder = Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class);
        // This binding has no scope, so each ToggleControl injection gets a new
        // MobileDataController unless that class declares its own scope.
        bind(ToggleControl.class).to(MobileDataController.class);
        featureBinder.addBinding().to(Enterprise40DisableBackgroundDataFeature.class);
    }

    /**
     * Samsung module to disable background data.
     */
    @ManagedModes({AFW_COPE_MANAGED_DEVICE, AFW_MANAGED_DEVICE})
    @RecipeGroup({
            SAMSUNG_MDM4,
            SAMSUNG_MDM401,
            SAMSUNG_MDM5,
            SAMSUNG_MDM55,
            SAMSUNG_MDM57
    })
    @ModuleId("disable-background-data")
    public static class Samsung extends BaseBindingsModule {

        @Override
        protected void configure() {
            // Opens the same qualified set as the outer module, but this module binds no
            // ToggleControl.
            Multibinder<PolicyStep> multibinder =
                    Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
            multibinder.addBinding().to(BackgroundDataFeature.class);
        }

    }
}

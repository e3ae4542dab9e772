/*
 * Module for the two managed-device recipe constants that adds DisableMicrophone to the shared
 * qualified feature set as a singleton.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import devicepolicy2.DisableMicrophone;

@RecipeGroup({DeviceModel2.AFW_MANAGED_DEVICE, DeviceModel2.AFW_COPE_MANAGED_DEVICE})
@ModuleId("disable-microphone")
public class DisableMicrophoneModule extends BaseBindingsModule {

    // Overrides BaseBindingsModule's configure without calling super, so this single set entry is
    // all the module binds.
    @Override
    protected void configure() {
        Multibinder<PolicyStep> featureSet = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureSet.addBinding().to(DisableMicrophone.class).in(Singleton.class);
    }
}

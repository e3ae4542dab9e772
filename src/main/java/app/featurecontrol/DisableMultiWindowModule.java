/*
 * Adds MultiWindowFeature to the FeatureSetBinding set of PolicyStep for the listed recipe models
 * in the two managed-device modes.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.restrictions2.MultiWindowFeature;

@ModuleId("disable-multi-window")
@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
public class DisableMultiWindowModule extends AbstractModule {

    @Override
    protected void configure() {
        // The set key is PolicyStep plus FeatureSetBinding, the same one the other feature modules
        // use, so Guice merges this element with theirs; no scope is set.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(MultiWindowFeature.class);
    }
}

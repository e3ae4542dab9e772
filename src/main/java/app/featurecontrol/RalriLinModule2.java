package app.featurecontrol;

import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import ralrilin.RalriLinFeature;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({ DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57 })
@ModuleId("persist-gps")
public class RalriLinModule2 extends AbstractModule {

    @Override
    protected void configure() {
        // Uses the same qualified set as the other feature modules, so FeatureControlPolicy
        // handles RalriLinFeature along with every other step.
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(RalriLinFeature.class);
    }
}

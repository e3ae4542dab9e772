package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ManagedModes({
        DeviceModel2.AFW_MANAGED_DEVICE
})
@RecipeGroup({
        DeviceModel2.MOBIWIRE_MDM
})
@DetectorGroup({
        Vendor2.GOOGLE
})
@ModuleId("disable-factory-reset")
public final class DisableFactoryResetModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder<PolicyStep> multibinder =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        // Singleton, so the step set always holds the same DisableFactoryResetFeature.
        multibinder.addBinding().to(DisableFactoryResetFeature.class).in(Singleton.class);

        // Untargeted singleton binding, so the feature and every other injection point share one
        // FactoryResetServiceClient.
        bind(FactoryResetServiceClient.class).in(Singleton.class);
    }
}

/*
 * Guice module for managed devices on the listed Samsung recipe groups. It binds
 * FactoryResetPolicy to the Knox implementation and adds AfwRestrictionFeature to the
 * FeatureSetBinding-qualified PolicyStep set. FeatureControlPolicy receives that same set, so the
 * step takes part in its apply, rollback and wipe passes.
 */
package app.featurecontrol;

import app.featuredisable.FactoryResetPolicy;
import app.featuredisable.KnoxFactoryResetPolicy;
import app.modules.DetectorGroup;
import app.modules.ManagedModes;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;
import restriction.AfwRestrictionFeature;

@ManagedModes({DeviceModel2.AFW_COPE_MANAGED_DEVICE, DeviceModel2.AFW_MANAGED_DEVICE})
@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.GOOGLE)
@ModuleId("disable-factory-reset")
public class DisableFactoryResetModule3 extends AbstractModule {

    @Override
    protected final void configure() {
        // Singleton scope makes every injection of FactoryResetPolicy share one
        // KnoxFactoryResetPolicy per injector.
        bind(FactoryResetPolicy.class).to(KnoxFactoryResetPolicy.class).in(Singleton.class);

        Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(AfwRestrictionFeature.class);
    }
}

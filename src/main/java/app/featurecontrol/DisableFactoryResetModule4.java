/*
 * Guice module for the five listed recipe groups and the single listed detector group. It binds
 * the FactoryResetPolicy interface to a singleton implementation and adds FactoryResetRestriction
 * to the PolicyStep set marked with FeatureSetBinding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.FactoryResetPolicy;
import app.featuredisable.FactoryResetRestriction;
import app.featuredisable.KnoxFactoryResetPolicy;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@RecipeGroup({DeviceModel2.SAMSUNG_MDM4, DeviceModel2.SAMSUNG_MDM401, DeviceModel2.SAMSUNG_MDM5, DeviceModel2.SAMSUNG_MDM55, DeviceModel2.SAMSUNG_MDM57})
@DetectorGroup(Vendor2.SAMSUNG)
@ModuleId("disable-factory-reset")
public class DisableFactoryResetModule4 extends AbstractModule {

    @Override
    protected final void configure() {
        bind(FactoryResetPolicy.class).to(KnoxFactoryResetPolicy.class).in(Singleton.class);
        // Guice merges elements that every installed module contributes to the same type and
        // annotation into one Set. This restriction therefore joins steps added elsewhere.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(FactoryResetRestriction.class);
    }
}

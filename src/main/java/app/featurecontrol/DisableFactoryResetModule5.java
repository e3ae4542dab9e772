/*
 * Adds LgFactoryResetFeature, with no scope, to the FeatureSetBinding set of PolicyStep for the
 * listed recipe models.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.LgFactoryResetFeature;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;

@ModuleId("disable-factory-reset")
@RecipeGroup({DeviceModel2.LG_MDM1, DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
public class DisableFactoryResetModule5 extends AbstractModule {
    @Override
    protected final void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(LgFactoryResetFeature.class);
    }
}

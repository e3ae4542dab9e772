/*
 * Contributes RalriLinFeature2 to the shared FeatureSetBinding PolicyStep set for the four listed
 * LG recipe groups. The set binder merges this entry with those added by other modules that use
 * the same type and qualifier.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.modules.RecipeGroup;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.RalriLinFeature2;

@RecipeGroup({DeviceModel2.LG_MDM2, DeviceModel2.LG_MDM23, DeviceModel2.LG_MDM31, DeviceModel2.LG_MDM621})
@DetectorGroup(Vendor2.LG)
@ModuleId("persist-gps")
public class GpsPersistModule extends AbstractModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(RalriLinFeature2.class);
    }
}

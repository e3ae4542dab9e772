package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.RecipeGroup;
import app.modules.DetectorGroup;
import app.modules.ModuleId;
import app.policy.DeviceModel2;
import app.policy.Vendor2;
import app.restrictions2.RalriLinFeature;

@RecipeGroup({DeviceModel2.SONY_MDM2, DeviceModel2.SONY_MDM3, DeviceModel2.SONY_MDM4, DeviceModel2.SONY_MDM7, DeviceModel2.SONY_MDM71, DeviceModel2.SONY_MDM8})
@DetectorGroup(Vendor2.SONY)
@ModuleId("persist-gps")
public class SonyGpsModule extends AbstractModule {

    @Override
    protected void configure() {
        // Shares the persist-gps id with RalriLinModule3 but contributes RalriLinFeature. Both
        // modules add into the same qualified PolicyStep set.
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(RalriLinFeature.class);
    }
}

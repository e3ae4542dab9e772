package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.agent2.MobileDataController;
import app.agent2.ToggleControl;
import net.quaritor.mobicontrol.featurecontrol.feature.application.Enterprise40DisableBackgroundDataFeature;

@ModuleMarker
@ModuleId("disable-background-data")
public class DisableBackgroundDataModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        // Uses the FeatureSetBinding-annotated set, so Guice merges this entry into the same
        // PolicyStep set other modules contribute to.
        Multibinder<PolicyStep> featureBinder = Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class);
        bind(ToggleControl.class).to(MobileDataController.class);
        featureBinder.addBinding().to(Enterprise40DisableBackgroundDataFeature.class);
    }
}

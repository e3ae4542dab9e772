package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.restrictions2.RalriLinFeature;

/**
 * No recipe, vendor or version limits are declared; RalriLinFeature joins the shared qualified
 * set.
 */
@ModuleMarker
@ModuleId("persist-gps")
public class RalriLinModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder<PolicyStep> featureSet = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureSet.addBinding().to(RalriLinFeature.class);
    }
}

/*
 * Guice module that adds UnknownSourcesToastFeature, unscoped, to the PolicyStep set qualified by
 * FeatureSetBinding.
 */
package app.featurecontrol;

import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.restrictions2.UnknownSourcesToastFeature;
import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

@ModuleMarker
@ModuleId("disable-unknown-sources")
public class DisableUnknownSourcesModule2 extends AbstractModule {

    @Override
    protected void configure() {
        // Guice merges every newSetBinder call with the same type and qualifier, so this
        // contribution lands in the one set FeatureControlPolicy injects.
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class);
        multibinder.addBinding().to(UnknownSourcesToastFeature.class);
    }
}

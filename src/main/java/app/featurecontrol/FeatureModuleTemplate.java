/*
 * configure runs bindFeatures on the PolicyStep set marked with FeatureSetBinding first, then
 * bindExtras for any other bindings.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.MockLocationsFeature;

/**
 * Binds the mock locations feature, then lets subclasses add their own bindings.
 */
public abstract class FeatureModuleTemplate extends AbstractModule {

    /**
     * Package-private, so only subclasses in this package can implement it.
     */
    abstract void bindExtras();

    /**
     * An override that does not call super leaves MockLocationsFeature out of the set.
     */
    public void bindFeatures(Multibinder<PolicyStep> binder) {
        binder.addBinding().to(MockLocationsFeature.class);
    }

    @Override
    protected void configure() {

        bindFeatures(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));

        bindExtras();
    }
}

package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Base module that hands the {@link FeatureSetBinding} set binder of {@link PolicyStep} to bindFeatures, where
 * subclasses add their bindings.
 */
public abstract class MultibindingFeatureModule extends AbstractModule {
    /**
     * Final, so every subclass goes through the annotated set binder. bindFeatures is the only
     * extension point.
     */
    @Override
    protected final void configure() {
        bindFeatures(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
    }

    abstract void bindFeatures(Multibinder<PolicyStep> featureBinder);
}

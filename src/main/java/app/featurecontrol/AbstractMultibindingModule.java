/*
 * Gives subclasses one shared set binder for PolicyStep, qualified by FeatureSetBinding.
 * configure() creates it and passes it to configureFeatures, and because configure() is final,
 * subclasses can add their steps only in that hook.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;

public abstract class AbstractMultibindingModule extends BaseBindingsModule {

    @Override
    protected final void configure() {
        final Multibinder<PolicyStep> featureSetBinding =
                Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        configureFeatures(featureSetBinding);
    }

    protected abstract void configureFeatures(Multibinder<PolicyStep> featureSetBinding);
}

/*
 * Template module whose configure creates the PolicyStep set binder marked with FeatureSetBinding
 * and passes it to bindFeatures, which subclasses implement.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

abstract class FeatureModuleBase extends AbstractModule {
    abstract void bindFeatures(Multibinder<PolicyStep> binder);

    @Override
    protected final void configure() {
        Multibinder<PolicyStep> binder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        bindFeatures(binder);
    }
}

/*
 * Template module. configure creates the FeatureSetBinding-qualified multibinder and hands it to
 * addFeatures, then calls bindServices for supporting bindings.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;

public abstract class FeatureSetModule2 extends BaseBindingsModule {

    @Override
    protected void configure() {

        addFeatures(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
        bindServices();
    }

    protected abstract void addFeatures(Multibinder<PolicyStep> features);

    protected abstract void bindServices();
}

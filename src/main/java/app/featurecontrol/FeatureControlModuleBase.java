/*
 * Base Guice module that creates the FeatureSetBinding-qualified PolicyStep set and passes it to
 * the subclass's bindFeatures. It then calls bindExtraFeatures, which gets no multibinder
 * argument, for any other bindings.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public abstract class FeatureControlModuleBase extends AbstractModule {

    @Override
    protected void configure() {
        final Multibinder<PolicyStep> multibinder = Multibinder.newSetBinder(
                binder(), PolicyStep.class, FeatureSetBinding.class);

        bindFeatures(multibinder);
        bindExtraFeatures();
    }

    protected abstract void bindFeatures(final Multibinder<PolicyStep> multibinder);

    protected abstract void bindExtraFeatures();
}

/*
 * Base module that creates the PolicyStep multibinder qualified by FeatureSetBinding and hands it
 * to the subclass's bindFeatures, which adds each feature it contributes.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public abstract class FeatureSetModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder<PolicyStep> featureBinder = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        bindFeatures(featureBinder);
    }

    public abstract void bindFeatures(Multibinder<PolicyStep> featureBinder);

}

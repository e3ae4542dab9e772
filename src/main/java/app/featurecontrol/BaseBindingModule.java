/*
 * Template module: configure creates the PolicyStep set binder qualified by FeatureSetBinding and
 * hands it to subclasses. Subclasses add their features only through configureFeatures.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

public abstract class BaseBindingModule extends AbstractModule {
    @Override
    protected void configure() {
        configureFeatures(Multibinder.newSetBinder(binder(),
                PolicyStep.class, FeatureSetBinding.class));
    }

    protected abstract void configureFeatures(Multibinder<PolicyStep> featureBinder);
}

/*
 * Guice module base that always adds CameraFeature to the PolicyStep set qualified by
 * FeatureSetBinding, then calls the subclass's bindPolicy for its own binding.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.CameraFeature;

public abstract class AbstractPolicyModule extends AbstractModule {

    @Override
    protected final void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(CameraFeature.class);
        bindPolicy();
    }

    abstract void bindPolicy();
}

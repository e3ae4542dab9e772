/*
 * Base for modules that always add ScreenCaptureFeature to the feature set and then let the
 * subclass bind the rest in bindSpecific.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.ScreenCaptureFeature;

abstract class SingleBindingModule extends AbstractModule {
    @Override
    protected final void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(ScreenCaptureFeature.class);

        bindSpecific();
    }

    abstract void bindSpecific();
}

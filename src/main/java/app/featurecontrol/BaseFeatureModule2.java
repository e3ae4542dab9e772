/*
 * Guice module base that puts the short and long restriction-message features into the
 * FeatureSetBinding-qualified PolicyStep set as singletons, then lets subclasses add more through
 * addExtraBindings.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

public abstract class BaseFeatureModule2 extends AbstractModule {

    /**
     * Final, so a subclass cannot drop the two message features; its extra bindings run after them
     * in the same binder.
     */
    @Override
    protected final void configure() {
        Multibinder featureSet = Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class);
        featureSet.addBinding().to(ShortRestrictionMessageFeature.class).in(Singleton.class);
        featureSet.addBinding().to(LongRestrictionMessageFeature.class).in(Singleton.class);
        addExtraBindings();
    }

    abstract void addExtraBindings();
}

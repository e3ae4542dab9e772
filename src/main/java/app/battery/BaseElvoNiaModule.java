/*
 * Shared Guice setup for the battery optimization modules: adds BatteryOptimizationElvoNiaFeature
 * to the FeatureSetBinding policy-step set, binds one ElvoNiaStateStore singleton, then calls
 * bindController.
 */
package app.battery;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.elvonia.BatteryOptimizationElvoNiaFeature;
import app.featurecontrol.FeatureSetBinding;
import app.featurecontrol.PolicyStep;
import app.modules.BaseBindingsModule;

public abstract class BaseElvoNiaModule extends BaseBindingsModule {
    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding()
                .to(BatteryOptimizationElvoNiaFeature.class);

        bind(ElvoNiaStateStore.class).in(Singleton.class);

        bindController();
    }

    /**
     * Each subclass binds its own BatteryOptimizationController here.
     */
    protected abstract void bindController();
}

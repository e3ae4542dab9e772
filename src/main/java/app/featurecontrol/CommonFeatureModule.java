/*
 * Base Guice module that installs the shared feature-control defaults and then hands a subclass
 * the FeatureSetBinding-qualified PolicyStep set to fill. FeatureControlPolicy also serves as the
 * "featurecontrol" apply command.
 */
package app.featurecontrol;

import com.google.inject.Singleton;
import com.google.inject.multibindings.Multibinder;

import app.modules.BaseBindingsModule;
import app.script.CommandProvider;

/**
 * Binds the feature control policy and lets derived modules add features.
 */
public abstract class CommonFeatureModule extends BaseBindingsModule {

    protected void bindFeatureDefaults() {
        bind(SettingsAccessor.class).to(FeatureControlPolicy.class).in(Singleton.class);
        // Scoping the class itself as well makes SettingsAccessor injections and direct
        // FeatureControlPolicy injections resolve to the same single instance.
        bind(FeatureControlPolicy.class).in(Singleton.class);
        getApplyCommandBinder()
                .addBinding("featurecontrol")
                .toProvider(CommandProvider.of(FeatureControlPolicy.class)).in(Singleton.class);
    }

    @Override
    protected void configure() {
        bindFeatureDefaults();
        addFeatureBindings(Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class));
    }

    /** Template method for derived modules to add features. */
    protected abstract void addFeatureBindings(Multibinder<PolicyStep> policySteps);

}

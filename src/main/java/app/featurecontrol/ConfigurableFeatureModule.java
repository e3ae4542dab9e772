/*
 * Feature module base in which subclasses bind what they need in configureFeature, after which
 * DefaultFeature is always added to the feature set.
 */
package app.featurecontrol;

import com.google.inject.multibindings.Multibinder;

import app.featurecontrol.base.DefaultFeature;

public abstract class ConfigurableFeatureModule extends MultibindingFeatureModule {

    @Override
    protected void bindFeatures(Multibinder<PolicyStep> binder) {
        configureFeature();
        binder.addBinding().to(DefaultFeature.class);
    }

    protected abstract void configureFeature();
}

package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.AirplaneModeFeature;

/**
 * The "airplane" feature modules' base (written from its subclasses, AirplaneModeModule and
 * SamsungAirplaneModule): a subclass binds the AirplaneModeControl of its devices in
 * bindFeatures, and the DisableAirplaneMode step that drives that control joins the feature set.
 */
public abstract class BaseFeatureModule3 extends AbstractModule {

    @Override
    protected void configure() {
        bindFeatures();
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class)
                .addBinding().to(AirplaneModeFeature.class);
    }

    protected abstract void bindFeatures();
}

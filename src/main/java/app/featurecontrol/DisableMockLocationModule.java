/*
 * Guice module that adds MockLocationsSettingsFeature to the PolicyStep feature set and binds
 * MockLocationSetting to MockLocationSettings.
 */
package app.featurecontrol;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

import app.featuredisable.MockLocationsSettingsFeature;
import app.modules.ModuleId;
import app.modules.ModuleMarker;
import app.restrictions2.MockLocationSettings;

@ModuleMarker
@ModuleId("disable-mock-locations")
public class DisableMockLocationModule extends AbstractModule {
    /**
     * Package-private hook called by configure after the feature is added; a subclass in this
     * package can override it to bind another setting implementation.
     */
    void bindMockLocationPolicy() {
        bind(MockLocationSetting.class).to(MockLocationSettings.class);
    }

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), PolicyStep.class, FeatureSetBinding.class).addBinding().to(MockLocationsSettingsFeature.class);
        bindMockLocationPolicy();
    }
}

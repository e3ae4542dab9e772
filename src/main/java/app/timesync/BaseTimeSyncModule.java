/*
 * Shared Guice setup for time-sync modules: configure is final, runs the parent configuration
 * first, then fills the feature map and binds TimeSyncStartupCheck as a singleton.
 */
package app.timesync;

import com.google.inject.multibindings.MapBinder;

import javax.inject.Singleton;

abstract class BaseTimeSyncModule extends TimeSyncGuiceModule {
    @Override
    protected final void configure() {
        super.configure();

        // The FeatureMap annotation makes this map the one injected as @FeatureMap
        // Map into TimeSettingsAdapter.
        MapBinder<String, TimeSettingFeature> mapBinder = MapBinder.newMapBinder(
                binder(), String.class, TimeSettingFeature.class, FeatureMap.class);

        bindTimeSyncMaps(mapBinder);

        bind(TimeSyncStartupCheck.class).in(Singleton.class);
    }

    /**
     * Package-private and overridable, so a subclass in this package can replace the two default
     * entries; Guice rejects a key added twice unless duplicates are permitted.
     */
    void bindTimeSyncMaps(MapBinder<String, TimeSettingFeature> mapBinder) {

        mapBinder.addBinding("auto_time").to(AutoTimeFeature.class);
        mapBinder.addBinding("auto_time_zone").to(AutoTimeZoneFeature.class);

    }

}

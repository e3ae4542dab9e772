/*
 * Guice module that binds the geofence services as singletons and registers GeofenceAgent under
 * the "geofence" key of the apply-command binder.
 */
package geofence;

import com.google.inject.Singleton;

import app.modules.BaseBindingsModule;

public class GeofenceModule2 extends BaseBindingsModule{

    @Override
    protected void configure() {
        bind(GeofenceSettingStorage.class)
                .in(Singleton.class);

        bind(GeofenceSettings.class)
                .in(Singleton.class);


        bind(AlertingFenceHandler.class)
                .in(Singleton.class);

        // A single instance matters here, because the processor's synchronized(this) blocks only
        // serialize sends when all callers share one object.
        bind(PendingAlertProcessor.class)
                .in(Singleton.class);

        bind(GeofenceAlertStore.class)
                .in(Singleton.class);

        getApplyCommandBinder().addBinding("geofence").to(GeofenceAgent.class).in(Singleton.class);
    }

}

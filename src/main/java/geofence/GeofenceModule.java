/*
 * Guice module that makes MessageBusFenceHandler the FenceHandler and ContinuousFilterFactory the
 * LocationServiceFactory, so the handler injected into that factory is the message-bus one.
 */
package geofence;

import app.location.LocationServiceFactory;
import app.modules.ManagedModes;
import app.modules.ModuleId;

import com.google.inject.AbstractModule;

@ManagedModes
@ModuleId("states-geofence")
public final class GeofenceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(FenceHandler.class).to(MessageBusFenceHandler.class);
        bind(LocationServiceFactory.class).to(ContinuousFilterFactory.class);
    }
}

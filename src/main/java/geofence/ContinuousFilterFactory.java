/*
 * Injected factory that builds a new ContinuousFilter on each createService call. Every filter it
 * creates shares the same location provider and fence handler, and receives the settings and fence
 * list passed to that call.
 */
package geofence;

import app.location.LocationService;
import app.location.LocationServiceFactory;

import com.google.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ContinuousFilterFactory implements LocationServiceFactory {
    private final GpsNetworkLocationProvider geoLbsProvider;
    private final FenceHandler fenceHandler;

    @Inject
    public ContinuousFilterFactory(final GpsNetworkLocationProvider locationProvider, final FenceHandler fenceHandler) {
        Intrinsics.checkNotNullParameter(locationProvider, "geoLbsProvider");
        Intrinsics.checkNotNullParameter(fenceHandler, "fenceHandler");
        this.geoLbsProvider = locationProvider;
        this.fenceHandler = fenceHandler;
    }

    @Override
    public LocationService createService(final GeofenceSettings geofenceAgentStorage, final List<? extends Fence> fences) {
        Intrinsics.checkNotNullParameter(geofenceAgentStorage, "geofenceAgentStorage");
        Intrinsics.checkNotNullParameter(fences, "fences");
        // The fence list reaches the filter by reference under a raw cast and is not copied, so
        // later changes to the caller's list are seen by the filter.
        return new ContinuousFilter(geoLbsProvider, geofenceAgentStorage, fenceHandler, (List)fences);
    }
}

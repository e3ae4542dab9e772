/*
 * Location filter that hands every accepted best fix to the shared FenceHandler together with this
 * filter's fence list, then records that fix's coordinates as the last geolocation in the
 * settings.
 */
package geofence;

import java.util.List;

class ContinuousFilter extends LocationFilter {
    private static final String FILTER_NAME = "Continuous_filter";

    private final FenceHandler handler;
    private final List<Fence> fences;
    private final GeofenceSettings geofenceStorage;

    ContinuousFilter(final GpsNetworkLocationProvider locationProvider, final GeofenceSettings geofenceStorage, final FenceHandler handler, final List<Fence> fences) {
        super(locationProvider, geofenceStorage);
        this.geofenceStorage = geofenceStorage;
        this.handler = handler;
        this.fences = fences;
    }

    @Override
    protected String getFilterId() {
        return FILTER_NAME;
    }

    @Override
    protected void onBetterLocation() {
        final LocationFix newLocation = getBestLocation();
        handler.onLocationUpdate(newLocation, fences);
        // Saved only after the handler has run, so the fences evaluate the fix before the stored
        // last geolocation moves to it.
        geofenceStorage.storeLastGeolocation(GeoPoint.fromLocation(newLocation));
    }
}

package app.location;

import geofence.Fence;
import geofence.GeofenceSettings;

import java.util.List;

/**
 * Location service factory. Allows to get the instance of {@link LocationService}.
 */
public interface LocationServiceFactory {
    /**
     * Create instance of location service with specified settings and fences.
     *
     * @param initialSettings initial settings of geofence.
     * @param fences          fences to be watched.
     * @return instance of location service;
     */
    LocationService createService(GeofenceSettings initialSettings, List<? extends Fence> fences);
}

/*
 * Builds a LocationFix from a provider name and coordinates.
 */
package app.location;

import geofence.LocationFix;

/**
 * LocationFix factory.
 */
public interface LocationFactory {
    LocationFix createLocation(String provider, double latitude, double longitude);
}

/*
 * Builds a LocationFix by wrapping a new platform Location that holds only the given provider
 * name, latitude and longitude; the provider must be non-null.
 */
package app.location;

import android.location.Location;

import geofence.AndroidLocation;
import geofence.LocationFix;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultLocationFactory implements LocationFactory {

    @Override
    public LocationFix createLocation(String provider, double latitude, double longitude) {
        Intrinsics.checkNotNullParameter(provider, "provider");

        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);

        return new AndroidLocation(location);
    }
}

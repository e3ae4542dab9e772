/*
 * Immutable pair of a fix and a provider-enabled flag, passed to LocationEventListener. The
 * location is null when no fix was available, which hasLocation reports.
 */
package app.location;

import geofence.LocationFix;

/**
 * Class contains location information and information about availability of location provider.
 */
public class LocationEvent {
    private final LocationFix location;
    private final boolean providerEnabled;

    public LocationEvent(LocationFix location, boolean providerEnabled) {
        this.location = location;
        this.providerEnabled = providerEnabled;
    }

    public LocationFix getLocation() {
        return location;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public boolean isProviderEnabled() {
        return providerEnabled;
    }

    @Override
    public String toString() {
        return "{LocationEvent: " + location + ", isProviderEnabled=" + providerEnabled + '}';
    }
}

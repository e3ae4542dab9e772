/*
 * Immutable latitude and longitude pair; fromLocation keeps only the coordinates of a LocationFix
 * and drops altitude, accuracy and the other fields.
 */
package geofence;

import app.util2.Preconditions2;

public class GeoPoint {
    private final double latitude;
    private final double longitude;

    public GeoPoint(final double lat, final double lon) {
        this.latitude = lat;
        this.longitude = lon;
    }

    public static GeoPoint fromLocation(final LocationFix loc) {
        Preconditions2.checkNotNullWithMessage(loc, "loc parameter can't be null.");
        return new GeoPoint(loc.getLatitude2(), loc.getLongitude2());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

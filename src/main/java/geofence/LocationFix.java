/*
 * Mutable location record holding coordinates, altitude, accuracy, speed, bearing, distance, time,
 * provider name and a mock flag. Setters of the optional measurements also raise the matching has
 * flag. The constructors assign values without raising any flag, so a fix built only through a
 * constructor reports every has method as false. The fences read latitude and longitude for the
 * polygon tests and altitude for the proximity radius.
 */
package geofence;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class LocationFix {
    /**
     * Each has flag below is raised only by the matching setter and is never cleared.
     */
    private float accuracy;
    private float speed;
    private double bearing;
    private long time;
    private double latitude;
    private double longitude;
    private double altitude;
    private double distance;
    private float bearingAccuracy;
    private float speedAccuracy;
    private boolean hasAccuracy;
    private boolean hasSpeed;
    private boolean hasBearing;
    private boolean hasDistance;
    private boolean hasAltitude;
    private boolean hasSpeedAccuracy;
    private boolean hasBearingAccuracy;
    private boolean mock;
    private String provider;

    public float distanceTo(LocationFix otherLocation) {
        Intrinsics.checkNotNullParameter(otherLocation, "otherLocation");
        return 0.0F;
    }

    /**
     * Added to the accuracy padding in GeoMath.isNearPolygon to size the near-boundary radius.
     */
    public double getAltitude2() {
        return this.altitude;
    }

    public double getBearing2() {
        return this.bearing;
    }

    public float getSpeed2() {
        return this.speed;
    }

    public float getBearingAccuracy() {
        return this.bearingAccuracy;
    }

    public double getLatitude2() {
        return this.latitude;
    }

    public double getLongitude2() {
        return this.longitude;
    }

    public String getProvider3() {
        return this.provider;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public float getSpeedAccuracy() {
        return this.speedAccuracy;
    }

    public long getTime2() {
        return this.time;
    }

    public double getDistance() {
        return this.distance;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    public boolean hasBearing() {
        return hasBearing;
    }

    public boolean hasSpeed() {
        return hasSpeed;
    }

    public boolean hasBearingAccuracy() {
        return hasBearingAccuracy;
    }

    public boolean hasAccuracy() {
        return hasAccuracy;
    }

    public boolean hasSpeedAccuracy() {
        return hasSpeedAccuracy;
    }

    public boolean hasDistance() {
        return hasDistance;
    }

    public boolean getMock() {
        return this.mock;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
        this.hasAccuracy = true;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
        this.hasAltitude = true;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
        this.hasBearing = true;
    }

    public void setBearingAccuracy(float bearingAccuracy) {
        this.bearingAccuracy = bearingAccuracy;
        this.hasBearingAccuracy = true;
    }

    public void setDistance(double distance) {
        this.distance = distance;
        this.hasDistance = true;
    }

    /**
     * Latitude, longitude, time, mock and provider have no presence flag.
     */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMock(boolean mock) {
        this.mock = mock;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        this.hasSpeed = true;
    }

    public void setSpeedAccuracy(float speedAccuracy) {
        this.speedAccuracy = speedAccuracy;
        this.hasSpeedAccuracy = true;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public LocationFix(float accuracy, float speed, double bearing, long time, double latitude, double longitude, double altitude, double distance, float bearingAccuracy, float speedAccuracy, boolean mock, String provider) {
        this.accuracy = accuracy;
        this.speed = speed;
        this.bearing = bearing;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.distance = distance;
        this.bearingAccuracy = bearingAccuracy;
        this.speedAccuracy = speedAccuracy;
        this.mock = mock;
        this.provider = provider;
    }

    // Each bit of mask selects the default value for the matching parameter
    public LocationFix(float accuracy, float speed, double bearing, long time, double latitude, double longitude, double altitude, double distance, float bearingAccuracy, float speedAccuracy, boolean mock, String provider, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? 0.0f : accuracy, (mask & 2) != 0 ? 0.0f : speed, (mask & 4) != 0 ? 0.0d : bearing,
                (mask & 8) != 0 ? 0L : time, (mask & 0x10) != 0 ? 0.0d : latitude, (mask & 0x20) != 0 ? 0.0d : longitude,
                (mask & 0x40) != 0 ? 0.0d : altitude, (mask & 0x80) != 0 ? 0.0d : distance,
                (mask & 0x100) != 0 ? 0.0f : bearingAccuracy, (mask & 0x200) != 0 ? 0.0f : speedAccuracy,
                (mask & 0x400) != 0 ? false : mock, (mask & 0x800) != 0 ? null : provider);
    }

    public LocationFix() {
        // 4095 sets all twelve bits, so every field starts at 0, false or null.
        this(0.0f, 0.0f, 0.0d, 0L, 0.0d, 0.0d, 0.0d, 0.0d, 0.0f, 0.0f, false, null, 4095, null);
    }
}

/*
 * Wraps an android.location.Location as a LocationFix, forwarding each getter, setter and
 * has-check to one platform field, with SDK checks around fields that need API O (vertical,
 * bearing and speed accuracy) or S (isMock). Below O those accessors drop writes, read zero and
 * report the reading as absent. Two wrappers are equal when coordinates, time, provider, mock flag
 * and presence flags agree and every present reading is within EPSILON; hashing mixes in only the
 * present readings.
 */
package geofence

import android.location.Location
import android.os.Build
import java.util.Objects
import kotlin.math.abs

/**
 * Adapts a platform Location to LocationFix; every setter writes through to the wrapped object, so
 * anyone else holding that Location sees the change.
 *
 * Four of LocationFix's names are not the readings they hold, and its callers read them as they
 * hold them (GeoMath, LocationFilter and the script's geofence take getAltitude2 as the accuracy,
 * LbsMessageHandler logs getBearing2, getSpeed2, getAccuracy as altitude, heading, speed, the
 * script's location revives altitude, bearing, speed, horizontal accuracy through setBearing,
 * setSpeed, setAccuracy, setAltitude), as do their types: the accuracy is the Double behind
 * getAltitude2/setAltitude/hasAltitude, the altitude the Double behind ...Bearing2, the bearing the
 * Float behind ...Speed2, the speed the Float behind ...Accuracy.
 */
class AndroidLocation(private val location: Location) : LocationFix() {

    // Whether the mock flag is read from the platform location instead of the base class
    private var usesMockApi = true

    /**
     * On S and later the flag is stored on the Location itself, so other holders of it see it too;
     * below S it is kept in the base class, and usesMockApi makes getMock read it there. For
     * example, on API 30 setMock(true) clears usesMockApi, and getMock then returns the base value
     * instead of isFromMockProvider.
     */
    override fun setMock(mock: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            usesMockApi = true
            location.isMock = mock
        } else {
            usesMockApi = false
            super.setMock(mock)
        }
    }

    override fun setAltitude(accuracy: Double) {
        // Location.accuracy is a Float, so the Double is narrowed and keeps only about seven
        // significant digits.
        location.accuracy = accuracy.toFloat()
    }

    override fun setBearing(altitude: Double) {
        location.altitude = altitude
    }

    override fun setSpeed(bearing: Float) {
        location.bearing = bearing
    }

    override fun setLatitude(latitude: Double) {
        location.latitude = latitude
    }

    override fun setLongitude(longitude: Double) {
        location.longitude = longitude
    }

    override fun setAccuracy(speed: Float) {
        location.speed = speed
    }

    override fun setProvider(provider: String?) {
        location.provider = provider
    }

    override fun setBearingAccuracy(bearingAccuracy: Float) {
        // Below O the value is dropped without notice, and getBearingAccuracy later reads 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.bearingAccuracyDegrees = bearingAccuracy
        }
    }

    override fun setSpeedAccuracy(speedAccuracy: Float) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.speedAccuracyMetersPerSecond = speedAccuracy
        }
    }

    override fun setTime(time: Long) {
        location.time = time
    }

    override fun setDistance(distance: Double) {
        // The Distance slot carries vertical accuracy in meters; it is narrowed to Float and
        // discarded below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.verticalAccuracyMeters = distance.toFloat()
        }
    }

    override fun getAltitude2(): Double {
        return location.accuracy.toDouble()
    }

    override fun getBearing2(): Double {
        return location.altitude
    }

    override fun getSpeed2(): Float {
        return location.bearing
    }

    override fun getAccuracy(): Float {
        return location.speed
    }

    override fun getBearingAccuracy(): Float {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return location.bearingAccuracyDegrees
        }
        // Returns zero instead of failing below O; hasBearingAccuracy reports false there so
        // callers can tell the difference.
        return 0F
    }

    override fun getSpeedAccuracy(): Float {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return location.speedAccuracyMetersPerSecond
        }
        return 0F
    }

    override fun getDistance(): Double {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return location.verticalAccuracyMeters.toDouble()
        }
        return 0.0
    }

    override fun getLatitude2(): Double {
        return location.latitude
    }

    override fun getLongitude2(): Double {
        return location.longitude
    }

    override fun getProvider3(): String? {
        return location.provider
    }

    override fun getTime2(): Long {
        return location.time
    }

    override fun getMock(): Boolean {
        // Until setMock runs on a pre-S device, the flag comes from the platform: isMock on S and
        // later, the older isFromMockProvider otherwise.
        return if (usesMockApi) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                location.isMock
            } else {
                location.isFromMockProvider
            }
        } else {
            super.getMock()
        }
    }

    override fun hasAltitude(): Boolean {
        return location.hasAccuracy()
    }

    override fun hasAccuracy(): Boolean {
        return location.hasSpeed()
    }

    override fun hasBearing(): Boolean {
        return location.hasAltitude()
    }

    override fun hasSpeed(): Boolean {
        return location.hasBearing()
    }

    override fun hasDistance(): Boolean {
        // The SDK check comes first, so hasVerticalAccuracy is never called below O.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()
    }

    override fun hasBearingAccuracy(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasBearingAccuracy()
    }

    override fun hasSpeedAccuracy(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasSpeedAccuracy()
    }

    /**
     * Delegates to Location.distanceTo for the distance in meters; any other LocationFix subclass
     * throws IllegalStateException instead of being converted.
     */
    override fun distanceTo(otherLocation: LocationFix): Float {
        if (otherLocation is AndroidLocation) {
            return location.distanceTo(otherLocation.location)
        }
        throw IllegalStateException("Unexpected Location type")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null argument, or any LocationFix that is not an AndroidLocation, is unequal.
        if (AndroidLocation::class.java != other?.javaClass) return false
        other as AndroidLocation

        // Two wrappers around Locations that compare equal skip the field-by-field check.
        if (location == other.location) return true
        // Presence flags are compared before values, so fieldsMatch only has to test readings this
        // fix has; if the flags differ, the fixes are unequal even when every present value
        // agrees.
        return doubleNear(getLatitude2(), other.getLatitude2()) &&
                doubleNear(getLongitude2(), other.getLongitude2()) &&
                getTime2() == other.getTime2() &&
                getProvider3() == other.getProvider3() &&
                getMock() == other.getMock() &&
                hasAccuracy() == other.hasAccuracy() &&
                hasBearing() == other.hasBearing() &&
                hasAltitude() == other.hasAltitude() &&
                hasSpeed() == other.hasSpeed() &&
                hasDistance() == other.hasDistance() &&
                hasBearingAccuracy() == other.hasBearingAccuracy() &&
                hasSpeedAccuracy() == other.hasSpeedAccuracy() &&
                fieldsMatch(other)
    }

    /**
     * Checks each optional reading only when it is present, so an absent reading with leftover
     * data does not affect equality; two fixes that both lack a reading still match here even if
     * that slot holds different numbers.
     */
    private fun fieldsMatch(other: AndroidLocation): Boolean {
        if (hasAccuracy() && !floatNear(getAccuracy(), other.getAccuracy())) return false
        if (hasBearing() && !doubleNear(getBearing2(), other.getBearing2())) return false
        if (hasSpeed() && !floatNear(getSpeed2(), other.getSpeed2())) return false
        if (hasAltitude() && !doubleNear(getAltitude2(), other.getAltitude2())) return false
        if (hasDistance() && !doubleNear(getDistance(), other.getDistance())) return false
        if (hasBearingAccuracy() && !floatNear(getBearingAccuracy(), other.getBearingAccuracy()))
            return false
        if (hasSpeedAccuracy() && !floatNear(getSpeedAccuracy(), other.getSpeedAccuracy()))
            return false
        return true
    }

    override fun hashCode(): Int {
        // Starts from coordinates, time, provider and the presence flags, leaving out the mock
        // flag and the optional values.
        var result =
                Objects.hash(
                        getLatitude2(),
                        getLongitude2(),
                        getTime2(),
                        getProvider3(),
                        hasSpeed(),
                        hasAltitude(),
                        hasBearing(),
                        hasAccuracy(),
                        hasDistance(),
                        hasBearingAccuracy(),
                        hasSpeedAccuracy()
                )
        // Each present reading is folded into the running hash, in step with fieldsMatch, so
        // absent values never change the result.
        if (hasSpeed()) result = Objects.hash(result, getSpeed2())
        if (hasAltitude()) result = Objects.hash(result, getAltitude2())
        if (hasBearing()) result = Objects.hash(result, getBearing2())
        if (hasAccuracy()) result = Objects.hash(result, getAccuracy())
        if (hasDistance()) result = Objects.hash(result, getDistance())
        if (hasBearingAccuracy()) result = Objects.hash(result, getBearingAccuracy())
        if (hasSpeedAccuracy()) result = Objects.hash(result, getSpeedAccuracy())
        return result
    }

    companion object {

        /**
         * Tolerance used by doubleNear and floatNear: differences strictly below 1e-8 count as
         * equal, whatever the reading's unit.
         */
        private const val EPSILON = 0.00000001

        private fun doubleNear(first: Double, second: Double): Boolean {
            val diff = first - second
            return abs(diff) < EPSILON
        }

        private fun floatNear(first: Float, second: Float): Boolean {
            // The Float difference is compared against the Double EPSILON, so the same 1e-8 bound
            // applies to Float readings.
            val diff = first - second
            return abs(diff) < EPSILON
        }
    }
}

/*
 * Exposes one LocationFix to scripts as the JavaScript class "Location", through annotated getters
 * and functions. Every getter reads the wrapped fix, and optional values come back as null when
 * the fix reports they are absent. Geofence tests combine a loose containment check with an
 * overlap check, where the overlap check optionally takes an accuracy. A fix can be mutated only
 * when its provider string is "JavaScriptConstructed", and that change is made in place on the
 * shared fix.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location

import geofence.LocationFix
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassPrototypeHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter

class LocationClassHostObject : BaseClassHostObject {

    /**
     * This is set only by the LocationFix constructor. The other constructor throws before
     * assigning it, so a live instance always has a fix.
     */
    private lateinit var location: LocationFix

    /**
     * The annotation marks this constructor as hidden, and any call to it throws. Usable instances
     * come only from the LocationFix constructor.
     */
    @JavaScriptConstructor(hidden = true)
    constructor() : super(JAVASCRIPT_CLASS_NAME) {
        throw IllegalStateException("This hidden constructor should never be called")
    }

    constructor(location: LocationFix) : super(JAVASCRIPT_CLASS_NAME) {
        this.location = location
    }

    /**
     * Delegates to LocationFix.distanceTo between the two wrapped fixes and widens the result to
     * Double.
     */
    @JavaScriptFunction(minimumArguments = 1)
    fun distanceTo(location: LocationClassHostObject): Double = this.location.distanceTo(location.location).toDouble()

    /**
     * Compares exact runtime classes, so an instance never equals a subclass instance. Equality
     * rests only on the wrapped fix, and hashCode follows the same rule.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != LocationClassHostObject::class.java) return false
        other as LocationClassHostObject

        return location == other.location
    }

    @JavaScriptGetter("altitude")
    fun getAltitude(): Double? {
        return if (location.hasBearing())
            location.bearing2
        else
            null
    }

    @JavaScriptGetter("bearing")
    fun getBearing(): Double? {
        return if (location.hasSpeed())
            location.speed2.toDouble()
        else
            null
    }

    @JavaScriptGetter("bearingAccuracy")
    fun getBearingAccuracy(): Double? {
        return if (location.hasBearingAccuracy())
            location.bearingAccuracy.toDouble()
        else
            null
    }

    /**
     * These provider checks are exact, case-sensitive string comparisons. A null provider makes
     * all three return false.
     */
    @JavaScriptGetter("hasFusedProvider")
    fun getHasFusedProvider(): Boolean = location.provider3 == FUSED_PROVIDER

    @JavaScriptGetter("hasGpsProvider")
    fun getHasGpsProvider(): Boolean = location.provider3 == GPS_PROVIDER

    @JavaScriptGetter("hasNetworkProvider")
    fun getHasNetworkProvider(): Boolean = location.provider3 == NETWORK_PROVIDER

    @JavaScriptGetter("horizontalAccuracy")
    fun getHorizontalAccuracy(): Double? {
        return if (location.hasAltitude())
            location.altitude2
        else
            null
    }

    @JavaScriptGetter("latitude")
    fun getLatitude(): Double = location.latitude2

    @JavaScriptGetter("longitude")
    fun getLongitude(): Double = location.longitude2

    @JavaScriptGetter("speed")
    fun getSpeed(): Double? {
        return if (location.hasAccuracy())
            location.accuracy.toDouble()
        else
            null
    }

    @JavaScriptGetter("speedAccuracy")
    fun getSpeedAccuracy(): Double? {
        return if (location.hasSpeedAccuracy())
            location.speedAccuracy.toDouble()
        else
            null
    }

    /**
     * A time of 0 is treated as no time and gives null. Any other value is turned into a script
     * Date through createNativeDate.
     */
    @JavaScriptGetter("time")
    fun getTime(): Any? {
        return if(location.time2 != 0L)
            createNativeDate(location.time2)
        else
            null
    }

    @JavaScriptGetter("verticalAccuracy")
    fun getVerticalAccuracy(): Double? {
        return if (location.hasDistance())
            location.distance
        else
            null
    }

    /**
     * Hashes only the wrapped fix, which keeps it consistent with equals.
     */
    override fun hashCode(): Int = location.hashCode()

    @Throws(Exception::class)
    @JavaScriptFunction(minimumArguments = 1)
    fun isInside(geofence: GeofenceHostObject, accuracy: Double): Boolean {
        if (accuracy < 0) throwMobiControlError(INVALID_ACCURACY)
        return if (!geofence.looselyContains(location)) {
            false
        } else if (accuracy.isNaN()) {
            !geofence.hasOverlap(location)
        } else {
            !geofence.hasOverlap(location, accuracy)
        }
    }

    @JavaScriptGetter("isMock")
    fun isMock(): Boolean = location.mock

    @Throws(Exception::class)
    @JavaScriptFunction(minimumArguments = 1)
    fun isOutside(geofence: GeofenceHostObject, accuracy: Double): Boolean {
        if (accuracy < 0) throwMobiControlError(INVALID_ACCURACY)
        return if (geofence.looselyContains(location)) {
            false
        } else if (accuracy.isNaN()) {
            !geofence.hasOverlap(location)
        } else {
            !geofence.hasOverlap(location, accuracy)
        }
    }

    @JavaScriptFunction
    fun toJSON(): Any? = (prototype as BaseClassPrototypeHostObject<*>).toJson(this)

    @JavaScriptFunction(minimumArguments = 1)
    fun withHorizontalAccuracy(accuracy: Double): LocationClassHostObject {
        if (accuracy < 0) throwMobiControlError(INVALID_ACCURACY)
        if (location.provider3 != "JavaScriptConstructed") throwMobiControlError(HORIZONTAL_ACCURACY_ILLEGAL_TARGET)
        location.setAltitude(accuracy)
        return this
    }

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "Location"

        private const val INVALID_ACCURACY = "Invalid parameter: The accuracy parameter cannot be a negative value."
        private const val HORIZONTAL_ACCURACY_ILLEGAL_TARGET = "Setting horizontal accuracy is not supported for retrieved locations."

        const val NETWORK_PROVIDER = "network"
        const val GPS_PROVIDER = "gps"
        const val FUSED_PROVIDER = "fused"
    }
}

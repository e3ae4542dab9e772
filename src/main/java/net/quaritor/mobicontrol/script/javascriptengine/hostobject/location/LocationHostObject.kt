/*
 * Gives scripts a location object that checks coordinates and geofence node counts before handing
 * off to injected factories, starts location reads through a callback helper, and rebuilds
 * location objects from plain property maps. The constructor makes this object the parent scope of
 * both factories and the callback helper, so the objects they create sit under it. Once the script
 * API is set up, the object registers itself in the top scope's reviver map under the location
 * class key. The engine can then call revive with a property map and get back a wrapped fix, or
 * the fallback value when the map cannot be turned into one.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location

import app.location.LocationFactory
import com.google.inject.Inject
import com.google.inject.Provider
import geofence.LocationFix
import java.time.Instant
import java.util.Date
import jscallback.FunctionWrapper
import kotlin.math.abs
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseInjectableHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.ClassReviver
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjectInitializationException
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.HostObjects
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptClass
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptFunction
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptProperty
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject
import org.mozilla.javascript.ScriptableObject
import org.slf4j.LoggerFactory

/**
 * The location host object used for taking location reading and create new Location and Geofence objects.
 */
@Suppress("unused", "UNUSED_PARAMETER")
class LocationHostObject @Inject constructor(
    @HostObjects hostObjects: Map<String, @JvmSuppressWildcards Provider<BaseInjectableHostObject>>,
    private val callbackSupport: LocationCallbackSupport,
    private val locationHostObjectFactory: LocationHostObjectFactory,
    private val locationFactory: LocationFactory,
    private val geofenceHostObjectFactory: GeofenceHostObjectFactory
    ) : BaseInjectableHostObject(JAVASCRIPT_CLASS_NAME, hostObjects), ClassReviver {
    /**
     * Runs at construction, so the factories and the callback helper already have this object as
     * their parent scope before any of them creates an object.
     */
    init {
        locationHostObjectFactory.setParentScope(this)
        geofenceHostObjectFactory.setParentScope(this)
        callbackSupport.setParentScope(this)
    }

    /**
     * The constructor does not set this; as a lateinit property, reading it before something
     * assigns it throws.
     */
    @JavaScriptClass
    lateinit var location: LocationClassPrototypeHostObject

    @JavaScriptClass
    lateinit var geofence: GeofencePrototypeHostObject

    @JavaScriptClass
    lateinit var locationErrorPrototypeHostObject: LocationErrorPrototypeHostObject

    /**
     * Publishes the status code enum to scripts as LocationStatusCode, and JvmField exposes it as
     * a plain Java field.
     */
    @JvmField
    @JavaScriptProperty("LocationStatusCode")
    val locationStatusCode = EnumClassHostObject(LocationStatusCode::class.java)

    /**
     * Create a [Geofence] object.
     *
     * The passed in array must have at least three vertices.
     */
    @JavaScriptFunction(minimumArguments = 1)
    fun createGeofence(nodes: NativeArrayHostObject<LocationClassHostObject>): GeofenceHostObject {
        // A polygon needs at least three vertices, so a two-node array is reported as an error
        // here.
        if (nodes.size < MIN_NODES) {
            throwMobiControlError("Invalid parameter: cannot create a geofence with fewer than 3 nodes.")
        }
        return geofenceHostObjectFactory.createGeofence(nodes)
    }

    /**
     * Creates a [Location] object from the given [latitude] and [longitude].
     *
     * Throws [MobiControlError] if the [latitude] or [longitude] are not in valid ranges.
     */
    @JavaScriptFunction(minimumArguments = 2)
    fun createLocation(latitude: Double, longitude: Double): LocationClassHostObject {
        // The checks are inclusive: a latitude of 90.0 or -90.0 passes and 90.5 is reported as
        // invalid, while longitude accepts values up to 180.0 in either direction.
        if (abs(latitude) > MAX_ABSOLUTE_LATITUDE) {
            throwMobiControlError("Invalid latitude: ${latitude}.")
        }
        if (abs(longitude) > MAX_ABSOLUTE_LONGITUDE) {
            throwMobiControlError("Invalid longitude: ${longitude}.")
        }
        return locationHostObjectFactory.createLocation(latitude, longitude)
    }

    /**
     * Acquire a [Location] object and pass it to [callbackFunction].
     */
    @JavaScriptFunction(minimumArguments = 1)
    fun locate(callbackFunction: FunctionWrapper, timeout: Double) {
        // Passes this object, the callback and the timeout on to the callback helper, which does
        // the reading, so this function returns nothing to the script.
        callbackSupport.locate(this, callbackFunction, timeout)
    }

    override fun onInitJavaScriptApiFinished() {
        super.onInitJavaScriptApiFinished()
        // The unchecked cast assumes the top scope already holds a mutable map under the name
        // ClassReviverMap.
        val map = ScriptableObject.getTopScopeValue(this, "ClassReviverMap") as MutableMap<String, ClassReviver>
        // Makes this object the reviver for serialized objects tagged with the location class
        // name.
        map["mobicontrol.location.Location"] = this
    }

    /**
     * Returns defaultValue when a coordinate is missing, is not a Number or is out of range, or
     * when isMock is present but not a Boolean. For example, a longitude of 200 returns
     * defaultValue before latitude is even read.
     */
    override fun revive(propertyMap: Map<String, Any?>, defaultValue: Any) =
        try {
            // Provider flags are tested in the order gps, network, fused, and the first one equal
            // to true wins, so a map with both hasGpsProvider and hasNetworkProvider true yields
            // gps. With no flag set, the fix is marked as built from script.
            val provider = when {
                propertyMap["hasGpsProvider"] == true -> "gps"
                propertyMap["hasNetworkProvider"] == true -> "network"
                propertyMap["hasFusedProvider"] == true -> "fused"
                else -> "JavaScriptConstructed"
            }

            // Any numeric type is accepted and widened to Double, but a string such as "45" is not
            // a Number and leads to defaultValue.
            val longitude = (propertyMap["longitude"] as? Number)?.toDouble()
            if (longitude == null || abs(longitude) > MAX_ABSOLUTE_LONGITUDE) {
                defaultValue
            } else {
                val latitude = (propertyMap["latitude"] as? Number)?.toDouble()
                if (latitude == null || abs(latitude) > MAX_ABSOLUTE_LATITUDE) {
                    defaultValue
                } else {
                    val time = propertyMap["time"]
                    // A missing isMock counts as false, so only a present value that is not a
                    // Boolean rejects the map below.
                    val isMock = propertyMap["isMock"] ?: false
                    val altitude = propertyMap["altitude"]
                    val bearing = propertyMap["bearing"]
                    val speed = propertyMap["speed"]
                    val horizontalAccuracy = propertyMap["horizontalAccuracy"]
                    val verticalAccuracy = propertyMap["verticalAccuracy"]
                    val bearingAccuracy = propertyMap["bearingAccuracy"]
                    val speedAccuracy = propertyMap["speedAccuracy"]

                    if (isMock is Boolean) {
                        locationFactory.createLocation(provider, latitude, longitude)
                            .apply {
                                // The time value is turned into text, parsed as an ISO-8601
                                // instant and stored as epoch milliseconds.
                                time?.let {
                                    setTime(Date.from(Instant.parse("$it"))?.time ?: 0L)
                                }
                                setMock(isMock)
                                // Each optional field is applied only when its key maps to a
                                // non-null value, and is narrowed to the Double or Float type of
                                // its setter.
                                altitude?.let { setBearing((it as Number).toDouble()) }
                                bearing?.let { setSpeed((it as Number).toFloat()) }
                                speed?.let { setAccuracy((it as Number).toFloat()) }
                                horizontalAccuracy?.let { setAltitude((it as Number).toDouble()) }
                                verticalAccuracy?.let { setDistance((it as Number).toDouble()) }
                                bearingAccuracy?.let { setBearingAccuracy((it as Number).toFloat()) }
                                speedAccuracy?.let { setSpeedAccuracy((it as Number).toFloat()) }
                            }.run {
                                // Wraps the finished fix through the LocationFix overload below.
                                createLocation(this)
                            }
                    } else {
                        defaultValue
                    }
                }
            }
        } catch (e: HostObjectInitializationException) {
            // Only host object setup failures are caught here; they are logged at debug level and
            // the caller gets defaultValue.
            LOGGER.debug("Failed to revive Location Object", e)
            defaultValue
        }

    /**
     * Uses the factory to create a HostObject wrapper around the given POJO [LocationFix].
     */
    fun createLocation(location: LocationFix): LocationClassHostObject {
        // The factory already has this object as its parent scope from init, so the wrapper is
        // created under it.
        return locationHostObjectFactory.createLocation(location)
    }

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "location"

        /**
         * Bounds on absolute values, shared by createLocation and revive.
         */
        private const val MAX_ABSOLUTE_LATITUDE = 90.0
        private const val MAX_ABSOLUTE_LONGITUDE = 180.0
        private const val MIN_NODES = 3

        private val LOGGER = LoggerFactory.getLogger(LocationHostObject::class.java)
    }
}

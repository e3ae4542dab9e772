package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location

import geofence.GeoMath
import geofence.GeoPoint
import geofence.LocationFix
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptConstructor
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject
import kotlin.math.max

class GeofenceHostObject : BaseClassHostObject {

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "Geofence"
        /**
         * Lower bound in meters for the accuracy radius used by hasOverlap.
         */
        private const val MIN_ACCURACY_CIRCLE_RADIUS = 0.5

    }

    private lateinit var _nodes: NativeArrayHostObject<LocationClassHostObject>


    /**
     * Hidden from scripts, so a Geofence cannot be built from JavaScript. Instances only come from
     * the node-array constructor.
     */
    @JavaScriptConstructor(hidden = true)
    constructor() : super(JAVASCRIPT_CLASS_NAME) {
        throw IllegalStateException("This hidden constructor should never be called")
    }

    constructor(nodes: NativeArrayHostObject<LocationClassHostObject>) : super(JAVASCRIPT_CLASS_NAME) {
        _nodes = nodes
    }

    @get:JavaScriptGetter("nodes")
    val nodes: NativeArrayHostObject<LocationClassHostObject>
        get() = _nodes

    /**
     * Checks if a given LocationFix, within an accuracy radius, overlaps the points represented by this GeofenceHostObject instance.
     *
     * @param location    The LocationFix instance to check for overlap with this GeofenceHostObject instance.
     * @param radius      An optional radius in meters around the given location. The minimum radius is 0.5 meters. If omitted, the altitude of the location is used when it has one, otherwise 0.5 meters.
     * @return [Boolean] true if the given location overlaps the geofence. false otherwise.
     */
    fun hasOverlap(location: LocationFix, radius: Double = if (location.hasAltitude()) location.altitude2 else MIN_ACCURACY_CIRCLE_RADIUS): Boolean {
        // A radius below the minimum is raised to it: 0.2 gives 0.5, while 3.0 stays 3.0.
        val accuracy = max(radius, MIN_ACCURACY_CIRCLE_RADIUS)
        // A node that is not a LocationClassHostObject fails as a JavaScript error before any
        // distance is measured.
        val nodes = try {
            _nodes.map { it as LocationClassHostObject }.toTypedArray()
        } catch (exception: Exception) {
            throw _nodes.convertExceptionToJsError(exception, this)
        }
        // A location within the accuracy radius of every node is a hit; as soon as one node is
        // out of that radius, the result is decided by the polygon check over a reduced radius.
        for (node in nodes) {
            val nodeLocationFix = LocationClassHostObject(location)
            if (accuracy > nodeLocationFix.distanceTo(node)) {
                continue
            }
            // The location's altitude is taken off the accuracy, for example 10.0 minus 4.0 gives
            // 6.0.
            val reducedAccuracy = accuracy - location.altitude2
            // The polygon uses all nodes in array order, not only the node found out of range.
            val points = nodes.map { GeoPoint(it.getLatitude(), it.getLongitude()) }
            return GeoMath.isNearPolygon(location, reducedAccuracy, points)
        }
        // Reached only when every node lies within the accuracy radius. That includes an empty
        // node array, which therefore always overlaps.
        return true
    }

    /**
     * Checks if a LocationFix instance is inside the polygon formed by the points of this GeofenceHostObject instance.
     *
     * @param point A LocationFix instance to check.
     * @return true if the given LocationFix instance is inside the polygon. false otherwise.
     */
    fun looselyContains(point: LocationFix): Boolean {

        // Only latitude and longitude are compared here. Altitude and accuracy play no part.
        val locationPoint = GeoPoint(point.latitude2, point.longitude2)
        val nodePoints = try {
            _nodes.map { it as LocationClassHostObject }.toTypedArray()
        } catch (exception: Exception) {
            throw _nodes.convertExceptionToJsError(exception, this)
        }.map { GeoPoint(it.getLatitude(), it.getLongitude()) }
        return GeoMath.isPointInPolygon(locationPoint, nodePoints)
    }

    override fun hashCode(): Int {
        return _nodes.hashCode()
    }

    /**
     * Equality compares nodes pairwise in array order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as GeofenceHostObject
        if (_nodes.size != other._nodes.size) {
            return false
        }
        // Note: if `_nodes` and `other._nodes` have different orders, we will say that they are not equal
        for (index in 0 until _nodes.size) {
            if (_nodes[index] != other._nodes[index]) {
                return false
            }
        }
        return true
    }

}

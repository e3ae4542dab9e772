/*
 * Carries the outcome of a locate request to a script: the success flag and error go to the
 * CallbackResultHostObject base, while the optional LocationFix is kept here. On every read, the
 * location getter wraps the fix through the parent LocationHostObject. It returns null when no fix
 * was given.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject.location

import geofence.LocationFix
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackResultHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject

class LocateResultHostObject(
        success: Boolean = false,
        location: LocationFix?,
        error: ErrorHostObject? = null,
): CallbackResultHostObject(JAVASCRIPT_CLASS_NAME, error, success) {

    companion object {
        const val JAVASCRIPT_CLASS_NAME = "LocateResult"
    }

    private val _location: LocationFix? = location


    @get:JavaScriptGetter("error")
    val error: LocationErrorHostObject?
        get() {
            // An error of any other type reads as null here.
            return this._error as? LocationErrorHostObject
        }

    @get:JavaScriptGetter("location")
    val location: LocationClassHostObject?
        get() {
            val locationLocally = _location ?: return null
            val locationHostObject = parentScope as LocationHostObject
            return locationHostObject.createLocation(locationLocally)
        }
}

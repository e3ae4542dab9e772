/*
 * Wraps a Rhino Date scriptable and reads its time value through the script method valueOf.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject

import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

/**
 * A JavaScript Date object
 */
class NativeDateHostObject(private val nativeDate: Scriptable) : ScriptableObject() {

    /**
     * The value is the epoch milliseconds returned by valueOf and cast to Double.
     */
    val time: Double
        get() = with(HostObjectUtil) { nativeDate.callMethod("valueOf") } as Double

    override fun getClassName(): String {
        return ""
    }
}

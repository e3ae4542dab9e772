package net.quaritor.mobicontrol.script.javascriptengine.hostobject

import org.mozilla.javascript.Context
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

/**
 * Utilities for host objects exposed to the JS engine.
 */
object HostObjectUtil {
    /**
     * Matched by exact class, so subclasses of these bases are not reported as base classes.
     */
    private val BASE_HOST_OBJECT_CLASSES: HashSet<Class<out BaseHostObject>> = hashSetOf(
        BaseHostObject::class.java,
        BaseInjectableHostObject::class.java,
        BaseClassHostObject::class.java,
        BaseClassPrototypeHostObject::class.java,
    )

    /**
     * Creates a NativeDate object for the given milliseconds since the Unix epoch (1 January 1970 00:00:00 UTC).
     *
     * @param scope Top-level scope
     * @param milliseconds Milliseconds since epoch
     * @return A NativeDate object representing the given time.
     */
    @JvmStatic
    fun createNativeDate(scope: Scriptable, milliseconds: Long): Scriptable {
        // Equivalent to script new Date(milliseconds); requires a Context entered on the calling
        // thread.
        val os = arrayOf<Any>(milliseconds)
        return Context.getCurrentContext().newObject(scope, "Date", os)
    }

    /**
     * @return Whether the given class is a base class for a host object.
     */
    @JvmStatic
    fun isBaseClass(clazz: Class<*>): Boolean = clazz in BASE_HOST_OBJECT_CLASSES

    /**
     * Member extension, so it is only visible inside a HostObjectUtil scope, as in
     * with(HostObjectUtil).
     */
    fun Scriptable.callMethod(methodName: String, args: Array<Any?> = emptyArray()): Any {
        return ScriptableObject.callMethod(this, methodName, args)
    }
}

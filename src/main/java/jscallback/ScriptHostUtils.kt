/*
 * Reflection and scope helpers used by HostFunction to describe parameter types in error messages,
 * detect static members, read parameter annotations and fetch the mobicontrol host object from a
 * script scope.
 */
package jscallback

import net.quaritor.mobicontrol.script.javascriptengine.context.MobicontrolHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.EnumValueHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable
import java.lang.reflect.Constructor
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.lang.reflect.Modifier

/**
 * Readable names that describeType uses when a type is not a BaseClassHostObject subclass; its
 * keys also count as host-object types.
 */
private val typeDescriptions = mapOf(
    EnumValueHostObject::class.java to "an enum value",
    NativeArrayHostObject::class.java to "an array",
    FunctionWrapper::class.java to "a callback function"
)

/**
 * Rhino returns a not-found marker rather than null for a missing property, so the safe cast turns
 * a missing or differently typed value into this exception.
 */
private fun findMobicontrolHostObject(scope: Scriptable) =
    scope.get("mobicontrol", scope) as? MobicontrolHostObject
        ?: throw IllegalStateException("Mobicontrol host object isn't in the scope")

fun Function.wrapFunction(): Any = FunctionWrapper(this@wrapFunction)

val Class<*>.describeType
    get() = when {
        // Reads the public static JAVASCRIPT_CLASS_NAME field by reflection; a type that is
        // neither a subclass nor in typeDescriptions yields null.
        BaseClassHostObject::class.java.isAssignableFrom(this) -> (getField("JAVASCRIPT_CLASS_NAME")[null] as String)
            .let { "an instance of $it" }
        else -> typeDescriptions[this]
    }

val Member.isStaticMember
    get() = this is Method && Modifier.isStatic(modifiers)

val Class<*>.isHostObjectType
    get() = BaseClassHostObject::class.java.isAssignableFrom(this) || typeDescriptions.containsKey(this)

val Member.parameterAnnotations2
    get() = when (this) {
        is Method -> this.parameterAnnotations
        is Constructor<*> -> this.parameterAnnotations
        else -> throw IllegalStateException("Illegal member")
    }

val Scriptable.mobiControlHostObject
    get() =  findMobicontrolHostObject(this)

/*
 * Exposes a reflected Java method or constructor to Rhino scripts, adapting and validating
 * arguments before FunctionObject invokes it. call first converts script values into host-side
 * forms, then checkArguments enforces the minimum count, the JavaScriptNullable flags collected at
 * construction, and host-object parameter types. Static methods also receive the scope's
 * mobicontrol host object as a trailing argument.
 */
package jscallback

import net.quaritor.mobicontrol.script.javascriptengine.context.JavaScriptClassPrototypeMap
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseClassHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.CharSequenceToHostObjectConverter
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptExceptionFactory
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptNullable
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeArrayHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.NativeDateHostObject
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.topmost.TopMostPartialHostObject
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.FunctionObject
import org.mozilla.javascript.NativeArray
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import org.mozilla.javascript.Undefined
import java.lang.reflect.Constructor
import java.lang.reflect.Member
import java.lang.reflect.Method

/**
 * A wrapper for [FunctionObject] which checks if all arguments are provided for the Java functions/constructors
 * invoked by reflection. Additionally, host side callback functions will be wrapped if needed.
 */
internal class HostFunction(
    name: String,
    methodOrConstructor: Member,
    scriptable: Scriptable,
    private val minimumArguments: Int
) : FunctionObject(name, methodOrConstructor, scriptable) {

    private val isStatic = methodOrConstructor.isStaticMember
    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this array exists
     * before calculateNullableParameters fills it.
     */
    private val isNullableParameter = BooleanArray(arity)

    init {
        calculateNullableParameters(methodOrConstructor)
    }

    private fun calculateNullableParameters(member: Member) {
        val parameterAnnotations: Array<Array<Annotation>> = member.parameterAnnotations2
        val parameterCount: Int = parameterAnnotations.size
        for (parameterIndex in 0..parameterCount - 1) {
            for (ann: Annotation in parameterAnnotations[parameterIndex]) {
                if (ann is JavaScriptNullable) {
                    isNullableParameter[parameterIndex] = true
                    break
                }
            }
        }
    }

    private fun checkArguments(args: List<Any?>) {
        val argumentCount = args.size
        // Too few arguments fails before any per-argument check.
        if (argumentCount < minimumArguments) {
            throw exceptionFactory.createMobiControlException(
                "An insufficient number of arguments were provided to $methodOrConstructorToken '"
                    + functionName + "'. Arguments required: " + minimumArguments
            )
        }

        // Arguments beyond the declared parameters skip the null and type checks: with arity 3 and
        // five arguments, only indices 0 to 2 are checked, and a null at index 4 is accepted.
        val maxNumberOfArgsToCheck= minOf(arity, argumentCount)
        args.forEachIndexed { index, arg ->
            when {
                arg == null && index < maxNumberOfArgsToCheck && !isNullableParameter[index] -> failNullParameter(index)
                // Undefined fails at any index, even past the declared parameters.
                arg is Undefined -> failUndefinedParameter(index)
                arg != null -> if(index < maxNumberOfArgsToCheck) checkMatchingType(arg, index)
            }
        }
    }

    private fun checkMatchingType(arg: Any, index: Int) {
        val formalParameterType = getFormalParameterType(index)
        // Only host-object parameter types are checked; a number passed where a
        // NativeArrayHostObject is declared fails with a type-mismatch error.
        if (formalParameterType.isHostObjectType && !formalParameterType.isAssignableFrom(arg.javaClass)) {
            throw exceptionFactory.createMobiControlException(
                "Argument number ${index + 1} of $methodOrConstructorToken '$functionName' has type mismatch. " +
                    "Expected: ${formalParameterType.describeType}"
            )
        }
    }

    /**
     * For a BaseClassHostObject parameter, the string goes to that class's prototype when it
     * implements CharSequenceToHostObjectConverter; otherwise, or when convert returns null, the
     * string passes through unchanged and may then fail the type check.
     */
    private fun convertCharSequenceToHostObject(
        arg: CharSequence,
        index: Int
    ): Any =
        if (index < arity && BaseClassHostObject::class.java.isAssignableFrom(getFormalParameterType(index))) {
            (classPrototypeMap.getPrototypeFor(getFormalParameterType(index)) as? CharSequenceToHostObjectConverter)
                ?.convert(arg)
                ?: arg
        } else arg

    /**
     * Only an exact NativeArrayHostObject parameter type triggers the copy; any other type
     * receives the NativeArray itself.
     */
    private fun convertParamToNativeArrayHostObject(arg: NativeArray, index: Int): Any =
        when {
            index < arity && getFormalParameterType(index) == NativeArrayHostObject::class.java ->
                NativeArrayHostObject.fromJavaArray(arg.toArray())

            else -> arg
        }

    private fun failNullParameter(index: Int): Nothing = throw exceptionFactory.createMobiControlException(
        "Argument number ${index + 1} of $methodOrConstructorToken '$functionName' is null."
    )

    private fun failUndefinedParameter(index: Int): Nothing = throw exceptionFactory.createMobiControlException(
        "Argument number ${index + 1} of $methodOrConstructorToken '$functionName' is undefined."
    )

    /**
     * Looked up from the top scope of parentScope on each access; the cast fails if that scope
     * stores no such value.
     */
    private val classPrototypeMap: JavaScriptClassPrototypeMap
        get() = ScriptableObject.getTopScopeValue(parentScope, JavaScriptClassPrototypeMap::class.java) as JavaScriptClassPrototypeMap

    private val exceptionFactory: JavaScriptExceptionFactory
        get() = ScriptableObject.getTopScopeValue(parentScope, JavaScriptExceptionFactory::class.java) as JavaScriptExceptionFactory

    /**
     * Callers keep index below the parameter count, using arity or maxNumberOfArgsToCheck.
     */
    private fun getFormalParameterType(index: Int): Class<*> =
        methodOrConstructor.let {
            when (it) {
                is Method -> it.parameterTypes[index]
                else -> (it as Constructor<*>).parameterTypes[index]
            }
        }

    private val methodOrConstructorToken: String
        get() = when (methodOrConstructor) {
            is Method -> "function"
            else -> "constructor"
        }

    override fun call(cx: Context, scope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any? {
        // Function and NativeArray are tested before the general Scriptable case, since both are
        // also Scriptable.
        val wrappedArgs = args.mapIndexed  { index, argv ->
            when (argv) {
                is Function -> argv.wrapFunction()
                is NativeArray -> convertParamToNativeArrayHostObject(argv, index)
                is CharSequence -> convertCharSequenceToHostObject(argv, index)
                is Scriptable -> {
                    when {
                        // Script Date objects are recognised by class name and wrapped for the
                        // Java side.
                        argv.getClassName() == "Date" -> NativeDateHostObject(argv)
                        else -> argv
                    }
                }
                else -> argv
            }
        }

        // Checks run on the converted values, so a script function is validated as a
        // FunctionWrapper.
        checkArguments(wrappedArgs)
        val argumentsWithTopMostHostObject = when {
            // Appended after the checks, so the host object never counts toward minimumArguments
            // or the null checks.
            isStatic -> wrappedArgs + scope.mobiControlHostObject
            else -> wrappedArgs
        }

        return super.call(
            cx, when (parentScope is TopMostPartialHostObject) {
                true -> thisObj
                false -> scope
            }, thisObj, argumentsWithTopMostHostObject.toTypedArray()
        )
    }
}

package jscallback

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback.CallbackResultHostObject
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * Template class which allows to register a callback for a JavaScript call with the given timeout.
 */
abstract class CallbackRegistrar<T : CallbackResultHostObject, R>(
    private val callbackHandler: CallbackHandler,
    private val callbackResultFactory: CallbackResultFactory<T, R>
) {

    /**
     * Registers a [JavaScriptCallback] for the given timeout value and JavaScript function.
     */
    fun registerCallback(timeoutValue: R, function: Function, timeoutMillis: Long, cleanup: CallbackCleanup? = null): JavaScriptCallback =
        JavaScriptCallback(function, timeoutMillis).apply {
            // apply returns the callback itself, so the caller holds the instance that was
            // scheduled. The timed-out argument list is built by a lambda rather than up front.
            callbackHandler.scheduleInvocation(this, cleanup) { listOf(callbackResultFactory.createTimedOutResult(timeoutValue)) }
        }

    /**
     * The only difference from scheduleUnregisteredCallback is the flag: true here, false there.
     */
    fun scheduleRegisteredCallback(callback: InvocableCallback, callbackResult: T) =
        callbackHandler.scheduleCallback(callback, listOf(callbackResult), true)

    protected fun scheduleUnregisteredCallback(callback: InvocableCallback, callbackResult: T) =
        callbackHandler.scheduleCallback(callback, listOf(callbackResult), false)

    /**
     * Set scope in which javascript wrapper objects will be initialized.
     */
    fun setParentScope(scope: Scriptable) = callbackResultFactory.setParentScope(scope)
}

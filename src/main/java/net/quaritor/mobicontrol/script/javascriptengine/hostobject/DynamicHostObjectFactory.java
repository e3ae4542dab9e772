/*
 * Base for factories that create host objects at run time. setParentScope must be called first.
 * Created objects are initialized against that scope, and error messages use the exception factory
 * found in its top scope.
 */
package net.quaritor.mobicontrol.script.javascriptengine.hostobject;

import runtime.ErrorDetails;

import net.quaritor.mobicontrol.preconditions.Preconditions;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public abstract class DynamicHostObjectFactory {

    private Scriptable parentScope;

    /**
     * Builds the error from the code, the message and the file, line and stack in errorDetails,
     * then initializes it in the parent scope before returning it.
     */
    protected <E extends Enum<E>> ErrorHostObject createError(final E code, final String message,
                                                              final ErrorDetails errorDetails,
                                                              final JavaScriptExceptionFactory.StatusedErrorHostObjectCreator<E> creatorFn) {
        final ErrorHostObject errorHostObject = creatorFn.create(code, message,
                                                                 errorDetails.getFileName(),
                                                                 errorDetails.getLineNumber(),
                                                                 errorDetails.getStack());
        errorHostObject.initJavaScriptApi(parentScope);
        return errorHostObject;
    }

    /**
     * Checks that setParentScope was called before initializing the object.
     */
    protected void initJavaScriptApi(final BaseHostObject userFunction) {
        Preconditions.checkNotNull(parentScope, "Top level scope not set, make sure class is registered " + getClass().getName());
        userFunction.initJavaScriptApi(parentScope);
    }

    public void setParentScope(final Scriptable scope) {
        this.parentScope = scope;
    }

    /**
     * Throws, rather than returns, the exception built by the top scope's
     * JavaScriptExceptionFactory.
     */
    protected void throwMobiControlError(final String message) {
        final JavaScriptExceptionFactory exceptionFactory = (JavaScriptExceptionFactory)ScriptableObject.getTopScopeValue(parentScope, JavaScriptExceptionFactory.class);

        throw exceptionFactory.createMobiControlException(message);
    }
}

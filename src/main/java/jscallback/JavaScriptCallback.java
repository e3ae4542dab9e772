package jscallback;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import runtime.ErrorDetails;

/**
 * A script's function that the host calls back later, on the JavaScript thread, within the timeout
 * that the script gave.
 */
public class JavaScriptCallback extends InvocableCallback {
    private final Function function;
    private final ErrorDetails id;

    /**
     * Made while the script call that hands the function over runs: that call's place in the
     * script identifies the callback, and errors reported to it later point there.
     */
    public JavaScriptCallback(final Function function, final long timeoutMillis) {
        super(timeoutMillis);
        this.function = function;
        this.id = Context.getCurrentContext() != null ? ErrorDetails.ofCurrentScript() : new ErrorDetails(null, 0, "");
    }

    public ErrorDetails getId() {
        return id;
    }

    public Function getFunction() {
        return function;
    }

    /**
     * The script's global scope, which the function was defined in.
     */
    public Scriptable getScope() {
        return ScriptableObject.getTopLevelScope(function);
    }

    /**
     * Runs within the engine's current context (a job of the script's scope); the function is called
     * with the script's global scope as this.
     */
    @Override
    public Object invoke(final String threadName, final Object... args) {
        final Scriptable scope = ScriptableObject.getTopLevelScope(function);
        return function.call(Context.getCurrentContext(), scope, scope, args);
    }
}

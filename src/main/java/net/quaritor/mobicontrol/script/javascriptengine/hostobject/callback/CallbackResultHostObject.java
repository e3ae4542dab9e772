package net.quaritor.mobicontrol.script.javascriptengine.hostobject.callback;

import jscallback.CallbackArgument;

import net.quaritor.mobicontrol.script.javascriptengine.hostobject.BaseHostObject;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.JavaScriptGetter;
import net.quaritor.mobicontrol.script.javascriptengine.hostobject.error.ErrorHostObject;

/**
 * Role-specific {@code JavaScript} value object extending hosted {@link CallbackArgument}.
 */
public abstract class CallbackResultHostObject extends BaseHostObject implements CallbackArgument {

    private final ErrorHostObject _error;

    private final boolean _isTimedOut;

    /**
     * Initializes instance.
     * @param className Name of the {@code JavaScript} class of the derived instance being initialized.
     * @param error Optional error. Successful if it's <b>{@code null}</b>.
     * @param isTimedOut <b>{@code true}</b> if the callback is timed out; <b>{@code false}</b> otherwise.
     */
    public CallbackResultHostObject(final String className, final ErrorHostObject error, final boolean isTimedOut) {
        super(className);
        _error = error;
        _isTimedOut = isTimedOut;
    }

    protected final ErrorHostObject get_error() {
        return _error;
    }

    @JavaScriptGetter("isFailed")
    public final boolean isFailed() {
        // Always the inverse of isSuccessful, so a timed-out result is failed too.
        return !isSuccessful();
    }

    @JavaScriptGetter("isSuccessful")
    public final boolean isSuccessful() {
        // Success needs both a null error and no timeout. A timeout with no error still counts as
        // failed.
        return (_error == null) && !_isTimedOut;
    }

    @JavaScriptGetter("isTimedOut")
    public final boolean isTimedOut() {
        return _isTimedOut;
    }
}

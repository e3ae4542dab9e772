/*
 * Coroutine exception handler that forwards every uncaught coroutine exception it receives to
 * Preconditions.fail. It must be created with CoroutineExceptionHandler.Key so the coroutine
 * machinery finds it in a context under the handler key.
 */
package appscope;

import net.quaritor.mobicontrol.preconditions.Preconditions;

import kotlinx.coroutines.CoroutineExceptionHandler;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

public final class CoroutineErrorHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    public CoroutineErrorHandler(CoroutineExceptionHandler.Key key) {
        super(key);
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        Preconditions.fail(exception);
    }
}

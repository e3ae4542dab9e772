/*
 * Passes one error to each handler in the list, in list order, and logs a warning instead of
 * throwing if a handler fails.
 */
package execution;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorHandlerChain {

    private static final Logger logger = LoggerFactory.getLogger(ErrorHandlerChain.class);

    private final List<ErrorHandler> handlers;

    public ErrorHandlerChain(final List<ErrorHandler> handlers) {
        this.handlers = handlers;
    }

    public void dispatchError(Throwable error) {
        // A RuntimeException from one handler ends the loop, so the handlers after it in the list
        // get no call.
        try {
            for (ErrorHandler handler : handlers) {
                handler.handleError(error);
            }
        }
        catch (RuntimeException e) {
            logger.warn("- failed to process exception!", e);
        }

    }
}

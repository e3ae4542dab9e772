/*
 * Receives errors that ErrorHandlerChain passes on, one handler at a time.
 */
package execution;

public interface ErrorHandler {

    void handleError(Throwable error);
}

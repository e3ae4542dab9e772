package agent.messaging;

/**
 * Callback for reporting a failed task to a remote caller.
 * @param <T>  the type of the result passed along with the error
 */
interface ErrorResultCallback<T> {
    /**
     * Notifies the remote caller that the associated task encountered an error.
     *
     * @param cause the cause of the error
     * @param result the result to make available to the caller
     */
    void onFailure(Exception cause, T result);
}

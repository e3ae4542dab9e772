package agent.messaging;

import android.os.RemoteException;

/**
 * Callback for delivering a successful result to a remote caller.
 *
 * @param <T> the type of the result of the associated task
 */
interface RemoteResultCallback<T> {
    /**
     * Notifies the remote caller that the associated task has completed successfully and
     * makes the result available to the caller.
     *
     * @param result the result to make available to the caller
     * @throws RemoteException if an IPC error occurs
     */
    void onSuccess(T result) throws RemoteException;
}

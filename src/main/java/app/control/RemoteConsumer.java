/*
 * A single-value consumer whose accept is allowed to throw RemoteException.
 */
package app.control;

import android.os.RemoteException;

public interface RemoteConsumer<T> {
    void accept(T value) throws RemoteException;
}

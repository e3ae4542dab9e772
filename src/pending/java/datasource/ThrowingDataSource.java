/*
 * A DataStore CorruptionHandler that rethrows the CorruptionException it receives, so corruption
 * reaches the caller and no data is replaced.
 */
package datasource;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class ThrowingDataSource<T> implements CorruptionHandler<T> {

    @Override
    public Object a(CorruptionException exception, Continuation<? super T> continuation) throws CorruptionException {
        throw exception;
    }
}

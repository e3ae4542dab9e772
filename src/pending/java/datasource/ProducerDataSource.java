/*
 * A DataStore CorruptionHandler that replaces unreadable data with whatever the supplied function
 * builds from the CorruptionException.
 */
package datasource;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.core.CorruptionHandler;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.io.IOException;

public final class ProducerDataSource<T> implements CorruptionHandler<T> {
    private final Function1<CorruptionException, T> producer;

    public ProducerDataSource(Function1<? super CorruptionException, ? extends T> produceNewData) {
        // The unchecked cast only narrows the wildcard type for storage; the function still only
        // takes the exception and returns a T.
        this.producer = (Function1<CorruptionException, T>) produceNewData;
    }

    @Override
    public Object a(CorruptionException exception, Continuation<? super T> continuation) throws IOException {
        return producer.invoke(exception);
    }
}

package datasource;

import c3.d_2;
import c3.e_2;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.io.IOException;

public final class ProducerDataSource<T> implements e_2<T> {
    private final Function1<d_2, T> producer;

    public ProducerDataSource(Function1<? super d_2, ? extends T> produceNewData) {
        // The unchecked cast holds because the function is only invoked and its result returned.
        this.producer = (Function1<d_2, T>) produceNewData;
    }

    /**
     * The continuation is ignored, and the producer runs synchronously on the calling thread.
     */
    @Override
    public Object a(d_2 exception, Continuation<? super T> continuation) throws IOException {
        return producer.invoke(exception);
    }
}

package datasource;

import c3.d_2;
import c3.e_2;

import kotlin.coroutines.Continuation;

/**
 * Rethrows the given argument unchanged and never returns a value.
 */
public final class ThrowingDataSource<T> implements e_2<T> {

    @Override
    public Object a(d_2 exception, Continuation<? super T> continuation) throws d_2 {
        throw exception;
    }
}

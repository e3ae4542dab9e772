/*
 * Creates a value on first request from a Context-taking function and caches it, using
 * double-checked locking on a volatile field so later reads skip the lock.
 */
package app.holder;

import android.content.Context;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public class LazyHolder<T> {

    private final Function1<Context, T> creator;
    private volatile T value;

    public LazyHolder(Function1<? super Context, ? extends T> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.creator = (Function1<Context, T>) creator;
    }

    public final T get(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        T result = this.value;
        if (result == null) {
            synchronized (this) {
                // Re-reading under the lock stops two threads that both saw null from each running
                // the creator. A null result is not cached, so the creator runs again on the next
                // call.
                result = this.value;
                if (result == null) {
                    result = this.creator.invoke(context);
                    this.value = result;
                }
            }
        }

        return result;
    }
}

package app.holder;

import android.content.Context;

import hi.ActionCallback;

import app.collections.t_2;

public class LazyHolder<T> {

    private final ActionCallback<Context, T> creator;
    private volatile T value;

    public LazyHolder(ActionCallback<? super Context, ? extends T> creator) {
        t_2.f(creator, "creator");
        this.creator = (ActionCallback<Context, T>) creator;
    }

    /**
     * Double-checked locking: the volatile read skips the lock once a value is set, and the
     * re-read inside the lock stops two threads from both running creator. A null result is not
     * cached, so creator runs again on the next call.
     */
    public final T get(Context context) {
        t_2.f(context, "context");

        T result = this.value;
        if (result == null) {
            synchronized (this) {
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

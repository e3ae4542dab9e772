/*
 * Runs finish on the wrapped Finishable through the given Dispatcher instead of calling it
 * directly on the caller's thread.
 */
package app.setup;

import app.util2.Dispatcher;

/**
 * Finishes an Activity in a particular thread-context.
 */
public class ActivityFinisher {
    private final Finishable activity;
    private final Dispatcher dispatcher;

    public ActivityFinisher(Finishable activity, Dispatcher dispatcher) {
        this.activity = activity;
        this.dispatcher = dispatcher;
    }

    public void finishActivity() {
        dispatcher.dispatch(activity::finish);
    }
}

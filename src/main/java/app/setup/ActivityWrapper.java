/*
 * ActivityFinisher that also hands out the wrapped Finishable as an Activity; getActivity throws
 * ClassCastException unless that Finishable is an Activity.
 */
package app.setup;

import android.app.Activity;

import app.util2.Dispatcher;

/*
ActivityFinisher that also exposes the wrapped activity
 */
public class ActivityWrapper extends ActivityFinisher {
    private final Finishable activity;

    public ActivityWrapper(Finishable activity, Dispatcher dispatcher) {
        super(activity, dispatcher);
        this.activity = activity;
    }

    public Activity getActivity() {
        return (Activity) activity;
    }
}

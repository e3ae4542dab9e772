package app.battery;

import android.content.Context;

import com.google.inject.Inject;

import communication.PartialWakeLockControl;

/**
 * Bound as a singleton in BaseElvoNiaModule, so every injection shares one instance.
 */
public class ElvoNiaStateStore extends PartialWakeLockControl {
    @Inject
    public ElvoNiaStateStore(Context context) {
        super(context);
    }
}

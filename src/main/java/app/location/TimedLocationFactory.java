/*
 * Builds LocationRequestTimer instances that share one injected LbsProvider and scheduled
 * executor, and passes location-state queries straight through to that provider. Each
 * createListener call returns a new timer wrapping the given callback, so separate requests keep
 * separate timeout state.
 */
package app.location;

import kotlin.jvm.internal.Intrinsics;

import com.google.inject.Inject;

import java.util.concurrent.ScheduledExecutorService;

public final class TimedLocationFactory {
    private final LbsProvider lbsProvider;
    private final ScheduledExecutorService executor;

    @Inject
    public TimedLocationFactory(LbsProvider lbsProvider, ScheduledExecutorService executorServiceProvider) {
        // Null arguments fail here at construction rather than later inside a timer.
        Intrinsics.checkNotNullParameter(lbsProvider, "lbsProvider");
        Intrinsics.checkNotNullParameter(executorServiceProvider, "executorServiceProvider");
        this.lbsProvider = lbsProvider;
        this.executor = executorServiceProvider;
    }

    public final LocationRequestTimer createListener(LocationEventListener callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        return new LocationRequestTimer(lbsProvider, executor, callback);
    }

    public final boolean isGpsEnabled() {
        return lbsProvider.isGpsEnabled();
    }

    public final boolean isNetworkEnabled() {
        return lbsProvider.isNetworkEnabled();
    }

    public final boolean isLocationEnabled() {
        return lbsProvider.isLocationEnabled();
    }


}

/*
 * Creates IntervalTimer instances bound to the injected coroutine scope and CatalogSource, so
 * callers supply only the callback, the interval and an optional start time. The static overload
 * takes the start time together with a defaults mask and resolves the start time before delegating
 * to the instance method.
 */
package app.timer;

import com.google.inject.Inject;

import app.catalog.provider.CatalogSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

public final class TimerFactory {

    private final CoroutineScope coroutineScope;

    private final CatalogSource dispatcherProvider;

    @Inject
    public TimerFactory(CoroutineScope coroutineScope, CatalogSource dispatcherProvider) {
        this.coroutineScope = coroutineScope;
        this.dispatcherProvider = dispatcherProvider;
    }

    public final IntervalTimer createTimer(Function1<? super Long, Unit> timerCallback, long interval, Long startTimetime) {
        return new IntervalTimer(this.coroutineScope, this.dispatcherProvider, timerCallback, interval, startTimetime);
    }

    // Uses null as the start time when bit 4 of the mask marks it as omitted.
    public static IntervalTimer createTimer(TimerFactory factory, Function1 timerCallback, long interval, Long timeData, int defaultsMask, Object marker) {
        // For example, a mask of 4 or 6 passes null as the start time, while a mask of 0 or 1
        // passes timeData through unchanged.
        return factory.createTimer(timerCallback, interval, (defaultsMask & 4) != 0 ? null : timeData);
    }
}

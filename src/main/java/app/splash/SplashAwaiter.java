/*
 * Contract for suspending until readiness, with a separate stop call.
 */
package app.splash;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

/**
 * Awaits readiness.
 */
public interface SplashAwaiter {
    Object awaitReady(Continuation<? super Unit> continuation);

    void stop();
}

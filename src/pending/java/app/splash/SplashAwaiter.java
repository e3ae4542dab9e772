package app.splash;

import qh.e0_2;

import wh.f_2;

/**
 * Awaits readiness.
 */
public interface SplashAwaiter {
    Object awaitReady(f_2<? super e0_2> continuation);

    /**
     * stop takes no continuation, so non-suspending code can call it.
     */
    void stop();
}

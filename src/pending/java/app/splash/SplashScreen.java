package app.splash;

import qh.e0_2;

import wh.f_2;

/**
 * Contract for splash screen behavior.
 */
public interface SplashScreen {
    /**
     * Dismiss / cancel the splash screen.
     */
    void dismiss();

    /**
     * Starts the splash progress; returns Unit or the coroutine suspension marker.
     */
    Object awaitCompletion(f_2<? super e0_2> block);
}

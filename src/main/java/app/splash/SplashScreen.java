package app.splash;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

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
    Object awaitCompletion(Continuation<? super Unit> block);
}
